/*
 * Clips everything it draws, children included, to a rounded rectangle with a fixed corner radius.
 * The path is rebuilt on each size change and applied in draw around the base drawing.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.withSave
import hu.lorvaza.newsfeedlauncher.utils.PathUtils
import hu.lorvaza.newsfeedlauncher.R

class WallpaperCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val cornerRadius = resources.getDimension(R.dimen.wallpapers_item_corner_radius)
    private val clipPath = Path()

    init {
        // Without this, a view group may skip draw() and call only dispatchDraw, so the clip would
        // not apply.
        setWillNotDraw(false)
    }

    private fun updateClipPath() {
        val width = width.toFloat()
        val height = height.toFloat()
        clipPath.reset()
        PathUtils.addRoundRect(
            clipPath, width, height,
            cornerRadius, cornerRadius, cornerRadius, cornerRadius
        )
        clipPath.close()
    }

    override fun draw(canvas: Canvas) {
        val clipPath = clipPath
        // Saving and restoring keeps the clip from reaching the parent's later drawing.
        canvas.withSave {
            canvas.clipPath(clipPath)
            super.draw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath()
    }
}
