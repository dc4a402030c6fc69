package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.util.AttributeSet

/**
 * The view that stands for a dragged app while it is over a drop target: an icon carrying the
 * app, with the bounds of its icon.
 */
open class DragView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppIconBase(context, attrs)
