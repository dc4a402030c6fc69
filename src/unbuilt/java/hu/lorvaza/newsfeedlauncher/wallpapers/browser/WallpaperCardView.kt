/*
 * A press-and-release card whose content shrinks while held, is clipped to a rounded rectangle,
 * and shows a check mark when selected. Touch events drive two animations that share one animator.
 * ACTION_DOWN animates a pixel inset up toward contentSize, and ACTION_UP or ACTION_CANCEL
 * animates it back to 0. ScaleProperty turns that inset into scaleContent, which draw applies. A
 * click fires only at the end of the release animation, and only if no long click happened since
 * the last down; the check mark drawable is created lazily and its color follows setSelectedColor.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers.browser

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.graphics.withSave

import java.lang.ref.WeakReference

import unnamed.AnimatorEndListener
import unnamed.Animators
import unnamed.BaseAnimator
import unnamed.DimenResources
import unnamed.DrawableHelper
import unnamed.DrawableResources
import unnamed.IntViewProperty
import unnamed.Interpolators
import unnamed.PropertyAnimator
import unnamed.RoundedBarPaths

class WallpaperCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Rounded outline matching the view's current size, rebuilt in onSizeChanged.
     */
    private val clipPath: Path
    private val cornerRadius: Float
    private val checkMarkMargin: Float
    private val checkMarkSize: Int

    private var checkMarkDrawable: Drawable? = null
    private var checkMarkColor: Int = Color.WHITE

    /**
     * Largest inset the press animation reaches, and the divisor in both duration formulas, so it
     * must not be zero.
     */
    private val contentSize: Int

    private var isRtl: Boolean = false

    /**
     * Kept within 0..1; setting the same value again skips the redraw.
     */
    internal var scaleContent: Float = 1f
        set(value) {
            val newValue = value.coerceIn(0f, 1f)
            if (field != newValue) {
                field = newValue
                invalidate()
            }
        }

    /**
     * Held weakly so the view does not keep a finished animator alive; a press and the following
     * release reuse whichever animator is still held here and running.
     */
    private var animatorRef: WeakReference<PropertyAnimator>? = null
    private var animationDone = false
    /**
     * Set by either long-click path and cleared on each down; it stops the release animation from
     * clicking.
     */
    private var longClicked = false

    init {
        setWillNotDraw(false)

        contentSize = resources.getDimensionPixelSize(DimenResources.wallpaper_preview_size)
        clipPath = Path()
        cornerRadius = resources.getDimension(DimenResources.rounded_corner_small)

        checkMarkMargin = resources.getDimension(DimenResources.wallpaper_check_mark_margin)
        checkMarkSize = resources.getDimensionPixelSize(DimenResources.wallpaper_check_mark_size)
    }

    override fun performLongClick(): Boolean {
        longClicked = true
        return super.performLongClick()
    }

    override fun performLongClick(x: Float, y: Float): Boolean {
        longClicked = true
        return super.performLongClick(x, y)
    }

    private fun animatePress() {
        var animator: PropertyAnimator?
        var start = 0

        val oldAnimator = animatorRef?.get()
        // A running animator is turned around from its current value instead of restarting, so the
        // scale never snaps.
        if (oldAnimator != null && oldAnimator.isRunning()) {
            animator = oldAnimator
            start = oldAnimator.getAnimatedValue() as Int
            oldAnimator.cancel()
            oldAnimator.setIntValues(start, contentSize)
        } else {
            animator = Animators.ofInt(this, ScaleProperty, start, contentSize).apply {
                this.setInterpolator(Interpolators.DEFAULT)
                this@WallpaperCardView.animatorRef = WeakReference(this)
            }
        }
        // Duration scales with the distance left: with contentSize 200, starting at 50 gives 150 *
        // 300 / 200 = 225 ms, and starting at 0 gives the full 300 ms.
        animator?.setDuration(((contentSize - start) * 300L) / contentSize)
        // The listener removes itself at the end, so listeners added by repeated presses do not
        // pile up.
        animator?.addListener(object : AnimatorEndListener() {
            override fun onAnimationEnd(animation: BaseAnimator) {
                animation.removeListener(this)
                animationDone = true
            }
        })
        animator?.start()
    }

    private fun animateRelease(runCallback: Boolean) {
        animationDone = false
        // Without a running animator, the release starts from the full inset.
        var start = contentSize
        val animator: PropertyAnimator

        val oldAnimator = animatorRef?.get()
        if (oldAnimator != null && oldAnimator.isRunning()) {
            animator = oldAnimator
            start = oldAnimator.getAnimatedValue() as Int
            oldAnimator.cancel()
            oldAnimator.setIntValues(start, 0)
        } else {
            animator = Animators.ofInt(this, ScaleProperty, start, 0).apply {
                this.setInterpolator(Interpolators.DEFAULT)
                this@WallpaperCardView.animatorRef = WeakReference(this)
            }
        }
        // Only ACTION_UP passes true, so a cancel shrinks back without clicking.
        if (runCallback) {
            animator.addListener(object : AnimatorEndListener() {
                override fun onAnimationEnd(animation: BaseAnimator) {
                    animation.removeListener(this)
                    if (!longClicked) {
                        performClick()
                    }
                }
            })
        }
        animator.setStartDelay(0L)
        // The release covers each pixel in half the press time: a start of 100 with contentSize
        // 200 gives 75 ms, and a full inset gives 150 ms.
        animator.setDuration((start * 150L) / contentSize)
        animator.start()
    }

    private fun updateClipPath() {
        val width = width.toFloat()
        val height = height.toFloat()
        val radius: Float = cornerRadius
        clipPath.reset()
        // The same radius is used for all four corners.
        RoundedBarPaths.addRoundRect(clipPath, width, height, radius, radius, radius, radius)
        clipPath.close()
    }

    private fun getCheckMarkDrawable(): Drawable {
        var checkMark: Drawable? = checkMarkDrawable
        if (checkMark == null) {
            // Created on first use, sized to checkMarkSize and tinted with the current color; the
            // callback lets the drawable invalidate this view, and verifyDrawable accepts it.
            checkMark = DrawableHelper.getDrawableAs(
                context,
                VectorDrawable::class.java,
                DrawableResources.ic_check_white_round_36dp
            ).apply {
                setBounds(0, 0, checkMarkSize, checkMarkSize)
                setTintList(ColorStateList.valueOf(checkMarkColor))
                callback = this@WallpaperCardView
            }
            this@WallpaperCardView.checkMarkDrawable = checkMark
        }

        return checkMark
    }

    private fun setCheckMarkDrawableColor(color: Int) {
        if (checkMarkColor != color) {
            checkMarkColor = color
            // A color change made after the drawable exists goes through a color filter, while a
            // drawable created later takes the color through its tint.
            checkMarkDrawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                longClicked = false
                animationDone = false
                animatePress()
            }
            MotionEvent.ACTION_UP -> animateRelease(true)
            MotionEvent.ACTION_CANCEL -> animateRelease(false)
        }

        // Events still go to the superclass, which is where click and long-click detection run.
        return super.dispatchTouchEvent(event)
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        // Read from the view rather than from the argument; draw uses it to choose the check
        // mark's corner.
        isRtl = this.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath()
    }

    override fun draw(canvas: Canvas) {
        canvas.withSave {
            // Scaling pivots on the center, so the content shrinks evenly toward the middle.
            scale(
                scaleContent,
                scaleContent,
                this@WallpaperCardView.width / 2f,
                this@WallpaperCardView.height / 2f
            )
            // Clipping after the scale makes the rounded corners shrink along with the content.
            clipPath(clipPath)
            super.draw(this)

            if (isSelected) {
                val margin = checkMarkMargin
                if (isRtl) {
                    translate(margin, margin)
                } else {
                    // Top-right corner in LTR: width 300, mark 72 and margin 16 put the mark at x
                    // 212; in RTL it sits at the top-left margin.
                    translate(this@WallpaperCardView.width - checkMarkSize - margin, margin)
                }
                getCheckMarkDrawable().draw(this)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed for the height too, so the height is measured under the same
        // constraints as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun verifyDrawable(drawable: Drawable): Boolean {
        return (this.checkMarkDrawable == drawable) || super.verifyDrawable(drawable)
    }

    fun setSelectedColor(isDarkMode: Boolean) {
        // Gray in dark mode, white otherwise.
        setCheckMarkDrawableColor(if (isDarkMode) Color.GRAY else Color.WHITE)
    }

    override fun performClick(): Boolean {
        val oldAnimator = animatorRef?.get()
        // Clicks are dropped while either animation is still running.
        return if (oldAnimator != null && oldAnimator.isRunning()) {
            false
        } else {
            super.performClick()
        }
    }

    // The animated value is an inset in pixels, turned into a scale relative to the view width.
    object ScaleProperty : IntViewProperty<WallpaperCardView>() {

        override fun get(view: WallpaperCardView): Int {
            // Always reports 0; both animations pass their start values explicitly.
            return 0
        }

        override fun setValue(view: WallpaperCardView, value: Int) {
            val width: Float = view.width.toFloat()
            // A 400 px wide card at an inset of 100 draws at 0.75.
            view.scaleContent = (width - value) / width
        }
    }
}
