/*
 * Tints a drawable with one colour picked from a SparseIntArray keyed by colour resource ids,
 * trying a preferred key and then a fallback.
 */
package hu.lorvaza.newsfeedlauncher.theme

import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import hu.lorvaza.newsfeedlauncher.R

/** Tints a drawable with the colour taken from behind it, under the keys [ColorExtractor] gives. */
object LocalColorHelper {
    @JvmStatic
    fun tint(drawable: Drawable, localColors: SparseIntArray) {
        // The contextMenuColor entry wins when present. Otherwise the system accent key is tried,
        // and if that is missing too the drawable is left untinted.
        val key = if (localColors.indexOfKey(R.color.contextMenuColor) >= 0) R.color.contextMenuColor else android.R.color.system_accent2_500
        if (localColors.indexOfKey(key) >= 0) {
            drawable.setTint(localColors.get(key))
        }
    }
}
