/*
 * Lets the user drag a card down to dismiss it when its scrolling child is at the top.
 * dispatchTouchEvent records the start point and direction, and consumeMove turns the finger
 * distance into a pull offset. applyPullOffset maps that offset onto the card's margins, size,
 * corner radius and toolbar alpha. A long enough drag, during the move or at release, calls the
 * listener once; a shorter one animates back to zero through onAnimationUpdate. While a pull runs,
 * touchEnabled is false and children get no events.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.math.MathUtils
import hu.lorvaza.newsfeedlauncher.AppUtils
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.springrecyclerview.SpringNestedScrollView

class PullDownLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), ValueAnimator.AnimatorUpdateListener {

    private lateinit var cardView: CardView
    private lateinit var childScrollView: SpringNestedScrollView
    private lateinit var backButton: View
    private lateinit var menuItemShare: View
    private lateinit var menuItemBookmark: View

    /**
     * Current pull in pixels, kept within 0..maxPullDown by consumeMove.
     */
    private var pullOffset = 0
    private var maxPullDown = 0
    private var lastRawY = 0f
    private var movingDown = true

    private var cardMargin = 0
    private var cornerRadius = 0f

    var listener: PullDownListener? = null

    private var touchStartY = 0f
    private var finished = false
    private var touchEnabled = true
    /**
     * Card size captured once at the first touch (-1 means not yet), so shrinking is always
     * computed from the unpulled size.
     */
    private var cardWidth = -1
    private var cardHeight = -1

    private fun saveTouchStart(ev: MotionEvent) {
        if (cardWidth < 0) {
            cardWidth = cardView.measuredWidth
            cardHeight = cardView.measuredHeight
        }
        touchStartY = ev.rawY
    }

    private fun updatePull(ev: MotionEvent) {
        if (listener != null) {
            // pullOffset is the clamped distance, so this is only the overshoot past maxPullDown;
            // with maxPullDown 100 the card is dismissed once the finger is more than 150 px below
            // the start.
            val diff = (ev.rawY - touchStartY) - pullOffset
            if (diff > maxPullDown / 2.0f) {
                dispatchPullDownFinished()
            }
        }
    }

    @SuppressLint("Recycle")
    private fun releasePull() {
        // Integer threshold: with maxPullDown 90, a release at 61 px or more dismisses and 60
        // springs back.
        if (listener != null && pullOffset > 2 * maxPullDown / 3) {
            dispatchPullDownFinished()
        } else {
            touchEnabled = true

            if (pullOffset > 0) {
                // Reversing a 0-to-pullOffset animation plays it from pullOffset down to 0;
                // duration scales with the offset, e.g. 50 of 100 gives 250 ms.
                val animator = ValueAnimator.ofInt(0, pullOffset)
                animator.addUpdateListener(this)
                animator.duration = (pullOffset / maxPullDown.toFloat() * 500L).toLong()
                animator.reverse()
            }
            pullOffset = 0
        }
    }

    private fun consumeMove(event: MotionEvent): Boolean {
        // A new pull only starts while the child is scrolled to the top and the finger moves down
        val scrolledToTop = childScrollView.scrollY == 0
        // pullOffset never leaves 0..maxPullDown, so this only hits at 0 with the child not at top
        // or the finger not moving down; returning !touchEnabled keeps consuming a gesture that
        // already started a pull, even back at 0, so the child does not scroll mid-gesture.
        if (pullOffset !in 1..maxPullDown && (pullOffset != 0 || !scrolledToTop || !movingDown)) {
            return !touchEnabled
        }

        var diff = event.rawY - touchStartY
        // With maxPullDown 100, a drag of 150 gives 100 and an upward drag gives 0.
        diff = when {
            diff > maxPullDown -> {
                maxPullDown.toFloat()
            }

            diff < 0 -> {
                0f
            }

            else -> {
                diff
            }
        }
        touchEnabled = false
        pullOffset = diff.toInt()
        if (pullOffset < 0) {
            pullOffset = 0
        }
        applyPullOffset(pullOffset)
        return true
    }

    private fun applyPullOffset(pull: Int) {
        // After dismissal the card stays in its last state, even if a return animation is running.
        if (finished) {
            return
        }

        // Example: maxPullDown 100, pull 50, cardMargin 16 gives fraction 0.5, left margin 8,
        // width 16 smaller, height 100 smaller and alpha 0.5.
        val fraction = pull / maxPullDown.toFloat()
        val lp = cardView.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = pull
        lp.bottomMargin = pull

        val newMargin = (cardMargin * fraction).toInt()
        lp.leftMargin = newMargin
        lp.width = cardWidth - (2 * newMargin)
        lp.height = cardHeight - (2 * pull)
        cardView.layoutParams = lp
        val newRadius = MathUtils.clamp(cornerRadius * fraction, 0f, cornerRadius)
        cardView.radius = newRadius
        backButton.alpha = 1.0f - fraction
        menuItemShare.alpha = 1.0f - fraction
        menuItemBookmark.alpha = 1.0f - fraction
    }

    /**
     * Clearing the listener makes dismissal fire once, since updatePull and releasePull check it
     * first.
     */
    private fun dispatchPullDownFinished() {
        finished = true
        listener!!.onPulledDown()
        listener = null
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val currentRawY = ev.rawY
        // Computed for every action, so the first move compares against the down position.
        movingDown = lastRawY < currentRawY
        lastRawY = currentRawY
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                saveTouchStart(ev)
            }

            MotionEvent.ACTION_MOVE -> {
                if (consumeMove(ev)) {
                    updatePull(ev)
                    return true
                }
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP,
            -> {
                releasePull()
            }
        }
        // While touchEnabled is false, neither the children nor the base class see the event.
        return touchEnabled && super.dispatchTouchEvent(ev)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val offset = animation.animatedValue as Int
        applyPullOffset(offset)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The inflated content must hold these ids; editor previews use fixed sizes instead of
        // resources and settings.
        cardView = findViewById(R.id.root_view)
        childScrollView = findViewById(R.id.scrollView)
        backButton = findViewById(R.id.backButton)
        menuItemShare = findViewById(R.id.menuItemShare)
        menuItemBookmark = findViewById(R.id.menuItemBookmark)
        if (isInEditMode) {
            maxPullDown = AppUtils.dpToPx(resources, 50)
            cornerRadius = AppUtils.dpToPx(resources, 8).toFloat()
        } else {
            maxPullDown = resources.getDimensionPixelSize(R.dimen.max_pull_down)
            cornerRadius = AppSettings.getInstance(context).getCornerRadius(resources)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return touchEnabled && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return touchEnabled && super.onTouchEvent(ev)
    }

    fun setIsCardStyle(isCardStyle: Boolean) {
        // Zero keeps the card at full width; otherwise the side inset grows to this margin at full
        // pull.
        cardMargin =
            if (isCardStyle) resources.getDimensionPixelSize(R.dimen.card_margin_newsfeed) else 0
    }

    interface PullDownListener {
        fun onPulledDown()
    }
}
