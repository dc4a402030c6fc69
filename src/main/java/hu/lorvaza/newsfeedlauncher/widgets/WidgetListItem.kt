package hu.lorvaza.newsfeedlauncher.widgets

import android.graphics.drawable.Drawable

/**
 * A row of the widget list: the provider's widget with its label, the app it comes from, its
 * preview image (or icon) and its size in cells.
 */
class WidgetListItem(
    val item: WidgetItem,
    val label: CharSequence,
    val appLabel: CharSequence,
    val preview: Drawable?,
    val spanX: Int,
    val spanY: Int
) {
    /** Stable per provider component and user. */
    val id: Long
        get() = (item.info.provider.flattenToString() + item.info.profile.hashCode()).hashCode().toLong()
}
