/*
 * Preference list row that, once the base binding is done, paints its icon in the theme accent
 * color and sizes it to a 32 dp square. A row with no icon view is left as the base class bound
 * it.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import androidx.preference.PreferenceViewHolder
import hu.lorvaza.newsfeedlauncher.AppUtils
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils

class TintedListPreference : BackgroundListPreference {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // The base binding runs first, so the tint and size below are the last changes applied to
        // the row.
        super.onBindViewHolder(holder)

        val icon = holder.itemView.findViewById<ImageView>(android.R.id.icon)
        if (icon != null) {
            // Tint icon
            icon.imageTintList =
                ColorStateList.valueOf(ThemeUtils.resolveColor(icon.context, android.R.attr.colorAccent))
            // SRC_IN keeps the icon's alpha shape and replaces its colors with the single accent
            // color, which is the same in every state.
            icon.imageTintMode = PorterDuff.Mode.SRC_IN

            icon.layoutParams = icon.layoutParams.apply {
                val size = AppUtils.dpToPx(icon.resources, 32)
                height = size
                width = size
            }
        }
    }
}
