/*
 * ConstraintLayout list item that clips everything it draws to a rectangle with optionally rounded
 * corners. cornerMode picks the corners: 0 rounds the top, 1 (the default) none, 2 the bottom, 3
 * both, and any other value none. The clip path is rebuilt when the size or the mode changes, and
 * draw applies it around the normal drawing.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.withClip
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.drawing.RoundedPathDrawer

class RoundedConstraintLayoutListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * One radius from resources, used for every corner that is rounded.
     */
    private val cornerRadius: Float = context.resources.getDimension(R.dimen.preference_background_radius)
    private var cornerMode = 1
    private val clipPath = Path()

    init {
        // ViewGroups normally skip draw() and go straight to dispatchDraw. Without this line the
        // clipping override below would never run.
        setWillNotDraw(false)
    }

    fun getState() = cornerMode

    fun setState(state: Int) {
        // An unchanged state is ignored, which avoids rebuilding the path and redrawing.
        if (cornerMode != state) {
            this.cornerMode = state
            updateClipPath()
            invalidate()
        }
    }


    /**
     * Before the first layout the size is 0 by 0; onSizeChanged rebuilds the path once real
     * dimensions exist.
     */
    private fun updateClipPath() {
        val width = width.toFloat()
        val height = height.toFloat()

        val topRadius: Float
        val bottomRadius: Float

        when (cornerMode) {
            0 -> {
                topRadius = cornerRadius
                bottomRadius = 0f
            }
            1 -> {
                topRadius = 0f
                bottomRadius = 0f
            }
            2 -> {
                topRadius = 0f
                bottomRadius = cornerRadius
            }
            3 -> {
                topRadius = cornerRadius
                bottomRadius = cornerRadius
            }
            else -> {
                topRadius = 0f
                bottomRadius = 0f
            }
        }

        clipPath.reset()
        RoundedPathDrawer.addRoundedRect(clipPath, width, height, topRadius, topRadius, bottomRadius, bottomRadius)
        clipPath.close()
    }

    /**
     * Children are drawn inside the clip as well, so their content is cut at the rounded corners.
     */
    override fun draw(canvas: Canvas) {
        canvas.withClip(clipPath) {
            super.draw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath()
    }
}
