/*
 * Text view that paints two extra icons over its text: a menu icon centred in the start padding
 * and a sync indicator near the end edge that fades in and out. draw() paints both icons at
 * positions that layout() computes, and layout() mirrors them for right-to-left text using a flag
 * kept by onRtlPropertiesChanged. showRefreshIcon and hideRefreshIcon run one shared
 * ObjectAnimator through a FloatProperty into setRefreshIconAlpha. That method starts or stops the
 * animated drawable and invalidates the view. Top padding grows by the status bar or cutout inset
 * each time insets are applied.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.WindowInsets

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.withTranslation
import androidx.core.view.WindowInsetsCompat

import hu.lorvaza.newsfeedlauncher.R

class NewsFeedTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Created lazily by getRefreshIcon, so it stays null until the indicator is first needed.
     */
    private var refreshIcon: AnimatedVectorDrawable? = null
    /**
     * Opacity of the sync indicator from 0 to 1; a value of 0 skips drawing it entirely.
     */
    private var refreshIconAlpha: Float = 0.0F

    private var rtl: Boolean = false

    private val hamburgerIcon: Drawable
    private var hamburgerX: Float = 0F
    private var hamburgerY: Float = 0F

    private var refreshIconX: Float = 0F
    private var refreshIconY: Float = 0F

    private val syncIndicatorSize: Int
    private val syncIndicatorMargin: Float
    private val basePaddingTop: Int
    private val animator: ObjectAnimator

    init {
        // The end value is replaced on every show or hide; the target and property stay fixed for
        // the view's lifetime.
        animator = ObjectAnimator.ofFloat(this, refreshIconAlphaProperty, 0.0F)

        hamburgerIcon = AppCompatResources.getDrawable(context, R.drawable.hamburger_icon)!!
        with(context.resources.getDimensionPixelSize(R.dimen.hamburger_size)) {
            hamburgerIcon.setBounds(0, 0, this, this)
        }
        syncIndicatorSize = context.resources.getDimensionPixelSize(R.dimen.sync_indicator_size)
        syncIndicatorMargin = context.resources.getDimension(R.dimen.sync_indicator_margin)

        if (isInEditMode) {
            setRefreshIconAlpha(1F)
        }

        hamburgerIcon.setTint(currentTextColor)

        // Captured once so that onApplyWindowInsets adds the inset to the original padding instead
        // of stacking it on each call.
        basePaddingTop = paddingTop
    }

    /**
     * Builds and caches the drawable on first use. Setting the callback routes its frame
     * invalidations to this view, which verifyDrawable then accepts.
     */
    private fun getRefreshIcon(): AnimatedVectorDrawable {
        return refreshIcon ?: (AppCompatResources.getDrawable(context, R.drawable.animated_sync_indicator) as AnimatedVectorDrawable)
            .apply {
                setBounds(0, 0, syncIndicatorSize, syncIndicatorSize)
                setTint(currentTextColor)
                callback = this@NewsFeedTitleView
                refreshIcon = this
            }
    }

    /**
     * Keeps the vector animation running only while the indicator is visible, so a hidden icon
     * does not keep animating.
     */
    private fun setRefreshIconAlpha(drawableAlpha: Float) {
        refreshIconAlpha = drawableAlpha
        if (drawableAlpha > 0F) {
            val refreshIcon = getRefreshIcon()
            if (!refreshIcon.isRunning) {
                refreshIcon.start()
            }
        } else if (refreshIcon?.isRunning == true) {
            refreshIcon?.stop()
        }
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        // Calling super first draws the text, so both icons are painted on top of it.
        super.draw(canvas)

        canvas.withTranslation(hamburgerX, hamburgerY) {
            hamburgerIcon.draw(this)
        }

        if (refreshIconAlpha > 0F) {
            canvas.withTranslation(refreshIconX, refreshIconY) {
                // Converts opacity to the 0–255 drawable range, for example 0.5 becomes 127.
                getRefreshIcon().alpha = (refreshIconAlpha * 255).toInt()
                getRefreshIcon().draw(this)
            }
        }
    }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)

        val rtl = rtl
        val topPadding = paddingTop
        val myWidth = width
        val pureHeight = height - topPadding - paddingBottom
        val size = hamburgerIcon.bounds.width()
        // Centres the icon horizontally inside the start padding: with paddingStart 72 and size
        // 24, x is 24 in LTR and width−48 in RTL.
        hamburgerX = if (rtl) {
            myWidth - (paddingStart - size) / 2F - size
        } else {
            (paddingStart - size) / 2F
        }
        // Centres vertically within the area between top and bottom padding, so the inset-enlarged
        // top padding pushes the icons down.
        hamburgerY = topPadding + (pureHeight - size) / 2F

        // The sync indicator sits syncIndicatorMargin from the end edge, which is the left edge in
        // RTL.
        refreshIconX = if (rtl) {
            syncIndicatorMargin
        } else {
            myWidth - syncIndicatorMargin - syncIndicatorSize
        }
        refreshIconY = topPadding + (pureHeight - syncIndicatorSize) / 2F
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val windowInsets = WindowInsetsCompat.toWindowInsetsCompat(insets)
        val topInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()).top
        // With a base padding of 8 and a status bar inset of 24, the top padding is 32 however
        // often this runs.
        this.setPadding(
            paddingLeft,
            basePaddingTop + topInset,
            paddingRight,
            paddingBottom
        )
        return super.onApplyWindowInsets(insets)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Requests an inset pass on attach so the top padding is adjusted even if insets were
        // dispatched earlier.
        requestApplyInsets()
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        rtl = this.layoutDirection == LAYOUT_DIRECTION_RTL
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        hamburgerIcon.setTint(color)
        // Null until first use; a drawable created later takes currentTextColor in getRefreshIcon
        // instead.
        refreshIcon?.setTint(color)
    }

    fun showRefreshIcon(animated: Boolean) {
        val refreshIcon = getRefreshIcon()
        // Already fully visible and animating, so the running fade is left alone.
        if (refreshIconAlpha == 1F && refreshIcon.isRunning) {
            return
        }
        if (animator.isRunning) {
            // Listeners are removed before cancel so the cancelled fade's end callback cannot pin
            // the alpha to its old target.
            animator.removeAllListeners()
            animator.cancel()
        }

        if (animated) {
            val curAlpha = animator.animatedValue as Float
            // The duration scales with the remaining distance: from alpha 0.4 the fade-in takes
            // 600 ms.
            animator.setDuration(((1F - curAlpha) * ANIMATION_DURATION).toLong())
            animator.setFloatValues(curAlpha, 1.0F)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeListener(this)
                    animation.removeAllListeners()
                    // Pins the final value and starts the drawable even if the animation ended
                    // short.
                    setRefreshIconAlpha(1f)
                }
            })
            animator.start()
        } else {
            setRefreshIconAlpha(1f)
        }
    }

    fun hideRefreshIcon(animated: Boolean) {
        if (animator.isRunning) {
            animator.removeAllListeners()
            animator.cancel()
        }
        // When already hidden there is nothing to animate, so the else branch just applies 0.
        if (animated && refreshIconAlpha != 0F) {
            val curAlpha = animator.animatedValue as Float
            animator.setFloatValues(curAlpha, 0.0F)
            // From alpha 0.4 the fade-out takes 400 ms.
            animator.setDuration((curAlpha * ANIMATION_DURATION).toLong())
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeListener(this)
                    animation.removeAllListeners()
                    setRefreshIconAlpha(0f)
                }
            })
            animator.start()
        } else {
            setRefreshIconAlpha(0f)
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return hamburgerIcon == who || refreshIcon == who || super.verifyDrawable(who)
    }

    companion object {
        /**
         * Milliseconds for a full 0-to-1 fade.
         */
        private const val ANIMATION_DURATION = 1000F

        /**
         * Stateless, so one instance serves every view.
         */
        private val refreshIconAlphaProperty: RefreshIconAlphaProperty = RefreshIconAlphaProperty()
    }

    private class RefreshIconAlphaProperty : FloatProperty<NewsFeedTitleView>("refreshIconAlpha") {

        override fun setValue(newsfeedTitleView: NewsFeedTitleView, value: Float) {
            newsfeedTitleView.setRefreshIconAlpha(value)
        }

        override fun get(newsfeedTitleView: NewsFeedTitleView): Float {
            return newsfeedTitleView.refreshIconAlpha
        }
    }
}
