/*
 * Shows a widget preview drawable stretched with FIT_XY to fill whatever bounds the view is laid
 * out at; create returns a view that already holds the given drawable.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows where a dragged widget would land: its preview image, scaled to the widget's size.
 */
class WidgetPreviewView(context: Context) : AppCompatImageView(context) {

    init {
        scaleType = ScaleType.FIT_XY
    }

    companion object factory {
        fun create(context: Context, preview: Drawable): WidgetPreviewView =
            WidgetPreviewView(context).apply { setImageDrawable(preview) }
    }
}
