/*
 * Wraps a drawable in an ImageView that centres it and shrinks it to fit, never enlarging it, for
 * use as a drag shadow.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

/**
 * The view drawn under the finger while an icon is dragged.
 */
object DragShadow {
    @JvmStatic
    fun create(context: Context, drawable: Drawable): View =
        ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageDrawable(drawable)
        }
}
