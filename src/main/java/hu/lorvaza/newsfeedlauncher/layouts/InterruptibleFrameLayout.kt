/*
 * Frames the app drawer with three behaviours. An outline provider gives it a rounded top, and a
 * flag set from outside makes it take every touch from its children. close() animates it out of
 * view.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import hu.lorvaza.newsfeedlauncher.appDrawer.DrawerContainer

/**
 * The app drawer's frame: it can swallow every touch while disabled (during the open and close
 * drag), rounds its upper corners, and closes by sliding below its own bottom edge.
 */
class InterruptibleFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), DrawerContainer {

    private var disable = false
    private var upperCornerRadius = 0f

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The rectangle reaches past the bottom edge, so only the upper corners are round.
                val radius = upperCornerRadius
                // Example: a 100×200 view with radius 24 gets a 100×224 rectangle, so the lower
                // rounded corners fall outside the view and stay invisible.
                outline.setRoundRect(0, 0, view.width, view.height + radius.toInt(), radius)
            }
        }
        // Children are clipped to that outline as well, not only the background.
        clipToOutline = true
    }

    fun setDisable(disable: Boolean) {
        this.disable = disable
    }

    fun setUpperCornerRadius(radius: Float) {
        // An unchanged radius skips the outline rebuild.
        if (upperCornerRadius != radius) {
            upperCornerRadius = radius
            invalidateOutline()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While disabled every touch is intercepted, so children never receive it.
        return disable || super.onInterceptTouchEvent(ev)
    }

    override fun close() {
        // Moves down by its measured height and fades out, but visibility and layout position stay
        // as they are. Reopening therefore has to undo translationY and alpha.
        animate().translationY(measuredHeight.toFloat()).alpha(0f).start()
    }
}
