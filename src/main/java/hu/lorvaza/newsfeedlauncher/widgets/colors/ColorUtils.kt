/*
 * Reads the widget colour palette from a typed-array resource.
 */
package hu.lorvaza.newsfeedlauncher.widgets.colors

import android.content.res.Resources
import hu.lorvaza.newsfeedlauncher.R

/** The colours the widget config screen offers. */
object ColorUtils {

    /** The colours of R.array.widget_colors, in their order. */
    @JvmStatic
    fun getWidgetColors(resources: Resources): Array<WidgetColor> {
        val array = resources.obtainTypedArray(R.array.widget_colors)
        try {
            // An entry that is not a colour becomes 0, and recycle in finally releases the
            // TypedArray even when reading throws.
            return Array(array.length()) { WidgetColor(array.getColor(it, 0)) }
        } finally {
            array.recycle()
        }
    }
}
