/*
 * Plain preference row that, on every bind, tints its icon with the theme accent color and forces
 * it to a 32 dp square. A missing icon view skips both steps.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.res.TypedArrayUtils
import androidx.preference.PreferenceViewHolder
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.AppUtils
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils

class TintedPreference @JvmOverloads constructor(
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

        val icon = holder.itemView.findViewById<ImageView>(android.R.id.icon)
        if (icon != null) {
            // Tint icon
            icon.imageTintList =
                ColorStateList.valueOf(ThemeUtils.resolveColor(icon.context, android.R.attr.colorAccent))
            icon.imageTintMode = PorterDuff.Mode.SRC_IN

            // Assigning layoutParams back, instead of only editing the object, makes the view
            // request a new layout at the fixed size.
            icon.layoutParams = icon.layoutParams.apply {
                val size = AppUtils.dpToPx(icon.resources, 32)
                height = size
                width = size
            }
        }
    }
}
