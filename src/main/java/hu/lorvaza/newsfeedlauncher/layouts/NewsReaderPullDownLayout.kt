/*
 * Frame around a reader card that lets the user drag the card down to dismiss it once its scroll
 * view is at the top. dispatchTouchEvent tracks direction and routes down, move and up or cancel
 * events. shouldStartPull turns the finger distance into a clamped offset, and applyPullDown
 * shrinks the card, rounds its corners and fades the toolbar buttons by that offset. Once a pull
 * starts, passThrough goes false and children stop receiving events. On release, releasePull
 * either dismisses or animates the offset back to 0. A listener must be set for dismissal, and it
 * fires once.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.IntProperty
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.newsFeed.NewsReaderCardView
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.springrecyclerview.SpringNestedScrollView

import kotlin.math.roundToInt

class NewsReaderPullDownLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private lateinit var cardView: NewsReaderCardView
    private lateinit var childScrollView: SpringNestedScrollView
    private lateinit var backButton: View
    private lateinit var menuItemShare: View
    private lateinit var menuItemBookmark: View

    private var cardMargin: Int = 0

    /**
     * −1 marks the card size as not yet captured; recordTouchDown stores the measured size on the
     * first touch.
     */
    private var cardWidth: Int = -1
    private var cardHeight: Int = -1
    private val cardRadius: Float
    var listener: PullDownListener? = null

    private var touchStartY: Float = 0F
    /**
     * False while a pull owns the gesture; every touch entry point then withholds events from
     * children.
     */
    private var passThrough: Boolean = true
    private var pullDownOffset: Int = 0
    /**
     * The offset at which the card is fully shrunk; pull offsets are clamped to 0..maxPullDown.
     */
    private val maxPullDown: Int

    private var movingDown: Boolean = true
    private var lastRawY: Float = 0F

    /**
     * Once set, applyPullDown ignores further offsets, so a pending release animation cannot
     * reshape the card.
     */
    private var dismissed: Boolean = false

    init {
        maxPullDown = resources.getDimensionPixelSize(R.dimen.max_pull_down)
        cardRadius = if (isInEditMode) {
            resources.displayMetrics.density * 8F
        } else {
            AppSettings.getInstance(context).getCornerRadius(resources)
        }
    }

    private fun recordTouchDown(ev: MotionEvent) {
        if (cardWidth < 0) {
            cardView.run {
                cardWidth = measuredWidth
                cardHeight = measuredHeight
            }
        }
        touchStartY = ev.rawY
    }

    private fun updatePull(ev: MotionEvent) {
        // The offset is the clamped finger distance, so this is only the overshoot past
        // maxPullDown: with maxPullDown 200, dismissal happens once the finger has travelled more
        // than 300.
        val diffY = (ev.rawY - touchStartY - pullDownOffset)
        val listener = listener
        if (listener != null && diffY > (maxPullDown / 2F)) {
            dismiss()
        }
    }

    private fun releasePull() {
        val listener = listener
        val offset = pullDownOffset
        // Integer threshold: with maxPullDown 200, a release past 133 dismisses.
        if (listener != null && offset > (maxPullDown * 2) / 3) {
            dismiss()
        } else {
            passThrough = true
            if (offset > 0) {
                // Animating 0→offset and then reversing runs the offset from its current value
                // back to 0 through applyPullDown.
                val animator = ObjectAnimator.ofInt(
                    this,
                    pullDownOffsetProperty,
                    0,
                    offset
                )
                // Shorter pulls spring back faster: offset 100 of 200 takes 250 ms.
                animator.setDuration(((offset.toFloat() / maxPullDown) * 500F).toLong())
                animator.reverse()
            }
            pullDownOffset = 0
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val currentY = ev.rawY
        // Direction is measured against the previous event of any type, which decides whether a
        // pull may begin.
        movingDown = lastRawY < currentY
        lastRawY = currentY
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                recordTouchDown(ev)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                releasePull()
            }
            MotionEvent.ACTION_MOVE -> {
                if (shouldStartPull(ev)) {
                    updatePull(ev)
                    // Consumed here, so children never see move events that drive the pull.
                    return true
                }
            }
        }
        return passThrough && super.dispatchTouchEvent(ev)
    }

    private fun applyPullDown(pullDownOffset: Int) {
        if (dismissed) {
            return
        }

        val view = cardView
        // With maxPullDown 200, offset 100 and cardMargin 16, the scale is 0.5, leftMargin is 8,
        // width shrinks by 16 and height by 200.
        val scale = pullDownOffset.toFloat() / maxPullDown // (0-1)
        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            val margin = pullDownOffset

            // Set equal margin to up/down
            topMargin = margin
            bottomMargin = margin

            leftMargin = (cardMargin * scale).toInt()

            width = cardWidth - leftMargin * 2
            height = cardHeight - margin * 2
        }
        // Reassigning the same params object makes the layout pick up the edited margins and size.
        view.layoutParams = view.layoutParams
        view.radius = (cardRadius * scale).roundToInt().toFloat()
        backButton.alpha = 1F - scale
        menuItemShare.alpha = 1F - scale
        menuItemBookmark.alpha = 1F - scale
    }

    private fun shouldStartPull(ev: MotionEvent): Boolean {
        val offset = pullDownOffset
        // Pulling continues while an offset is set, or starts at the top of the content when moving down
        val canPull = offset in 1..maxPullDown ||
            (offset == 0 && childScrollView.scrollY == 0 && movingDown)
        if (!canPull) {
            // Once a pull has taken over, moves outside the pullable range are still consumed
            // rather than reaching children.
            return !passThrough
        }

        disallowTouchEvent()
        val newDiff = ev.rawY - touchStartY
        // An upward drag past the start clamps to 0, and a long drag stops at maxPullDown.
        pullDownOffset = maybeDampenMoveDiff(newDiff.roundToInt())
        applyPullDown(pullDownOffset)
        return true
    }

    private fun disallowTouchEvent() {
        passThrough = false
    }

    private fun maybeDampenMoveDiff(diff: Int): Int {
        val limit = maxPullDown
        return if (diff < 0) {
            0
        } else {
            if (diff > limit) {
                limit
            } else {
                diff
            }
        }
    }

    /**
     * Callers must set listener first. Clearing it afterwards makes the listener != null checks
     * skip any further dismissal in this gesture.
     */
    fun dismiss() {
        dismissed = true
        listener!!.onDismiss()
        listener = null
    }

    interface PullDownListener {
        fun onDismiss()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.cardView = findViewById(R.id.root_view)
        this.childScrollView = findViewById(R.id.scrollView)
        this.backButton = findViewById(R.id.backButton)
        menuItemShare = findViewById(R.id.menuItemShare)
        menuItemBookmark = findViewById(R.id.menuItemBookmark)
    }

    fun setIsCardStyle(isCardStyle: Boolean) {
        // Card style adds a horizontal inset that grows with the pull; without it the card keeps
        // its full width.
        this.cardMargin = when {
            isCardStyle -> resources.getDimensionPixelSize(R.dimen.card_margin_newsfeed)
            else -> 0
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return passThrough && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return passThrough && super.onTouchEvent(event)
    }

    private class PullDownOffsetProperty : IntProperty<NewsReaderPullDownLayout>("pullDownOffset") {
        override fun setValue(pullDownLayout: NewsReaderPullDownLayout, value: Int) {
            pullDownLayout.applyPullDown(value)
        }

        override fun get(pullDownLayout: NewsReaderPullDownLayout): Int {
            // The animator is always given explicit start and end values, so this value does not
            // affect the release animation.
            return 0
        }
    }

    companion object {
        private val pullDownOffsetProperty: PullDownOffsetProperty = PullDownOffsetProperty()
    }
}
