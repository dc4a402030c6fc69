/*
 * Preference row that keeps its icon's own colours and forces the icon to a fixed square size. It
 * builds on BackgroundPreference binding, so background and text alignment are applied before the
 * icon changes.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.res.TypedArrayUtils
import androidx.preference.PreferenceViewHolder
import hu.lorvaza.newsfeedlauncher.R

/**
 * A non-tinted icon based Preference.
 */
class NonTintedPreference
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = TypedArrayUtils.getAttr(
        context,
        R.attr.preferenceStyle,
        android.R.attr.preferenceStyle
    ),
    defStyleRes: Int = 0
) : BackgroundPreference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Layouts without an icon view are left untouched.
        val icon = holder.itemView.findViewById<ImageView?>(android.R.id.icon)
        if (icon != null) {
            // Clearing the tint list shows the drawable's colours as-is, instead of the theme
            // tint.
            icon.imageTintList = null

            val layoutParams = icon.layoutParams
            val resources = icon.resources
            val iconSize = resources
                .getDimensionPixelSize(R.dimen.preferences_icon_size)
            layoutParams.width = iconSize
            layoutParams.height = iconSize
            // Reassigning the params, not only mutating them, makes the view request a new layout
            // with the new size.
            icon.layoutParams = layoutParams
        }
    }

}
