/*
 * Adds to BackgroundSwitchPreference an icon tinted with the theme accent colour and sized to a
 * fixed square, both reapplied each time the row is bound.
 */
package hu.lorvaza.newsfeedlauncher.layouts.preference

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import androidx.preference.PreferenceViewHolder
import hu.lorvaza.newsfeedlauncher.R
import styles.StyleAttrUtils
import themes.ThemeUtils

class TintedSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = StyleAttrUtils.getAttr(
        context, R.attr.switchPreferenceCompatStyle,
        android.R.attr.preferenceStyle
    ),
    defStyleRes: Int = 0
) : BackgroundSwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // The base binding runs first, so these icon changes override whatever it set.
        super.onBindViewHolder(holder)
        val icon = holder.itemView.findViewById<ImageView>(android.R.id.icon)
        // Rows whose layout has no icon view are left as they are.
        icon?.let {
            val tintColor =
                ThemeUtils.getThemeColor(it.context, android.R.attr.colorAccent)
            it.imageTintList = ColorStateList.valueOf(tintColor)
            // SRC_IN keeps the icon's alpha shape but replaces its colours with the accent colour.
            it.imageTintMode = PorterDuff.Mode.SRC_IN

            val layoutParams = it.layoutParams
            // 32dp converted to pixels
            val size = (it.resources.displayMetrics.density * 32.0f).toInt()
            layoutParams.width = size
            layoutParams.height = size
            // Assigning the params back makes the view apply the new size.
            it.layoutParams = layoutParams
        }
    }
}
