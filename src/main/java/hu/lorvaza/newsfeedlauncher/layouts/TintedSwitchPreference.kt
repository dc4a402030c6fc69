/*
 * Switch preference row that gives its icon the same treatment as the other tinted rows: the
 * accent color with SRC_IN, sized to a 32 dp square after the base binding.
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

class TintedSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = TypedArrayUtils.getAttr(
        context,
        R.attr.switchPreferenceStyle,
        android.R.attr.preferenceStyle
    ),
    defStyleRes: Int = 0
) : BackgroundSwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val icon = holder.itemView.findViewById<ImageView>(android.R.id.icon)
        // findViewById returns null when the bound layout has no icon view, and the row is then
        // left unchanged.
        if (icon != null) {
            // Tint icon
            icon.imageTintList =
                ColorStateList.valueOf(ThemeUtils.resolveColor(icon.context, android.R.attr.colorAccent))
            icon.imageTintMode = PorterDuff.Mode.SRC_IN

            icon.layoutParams = icon.layoutParams.apply {
                val size = AppUtils.dpToPx(icon.resources, 32)
                height = size
                width = size
            }
        }
    }
}
