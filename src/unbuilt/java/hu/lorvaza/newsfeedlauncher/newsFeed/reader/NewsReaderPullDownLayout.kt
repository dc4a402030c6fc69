/*
 * Lets the user pull a news reader card down to dismiss it. While the inner scroll view is at its
 * top and the finger moves down, drags become a pull offset clamped to 0..maxPullOffset that
 * shrinks the card, rounds its corners and fades the back and menu buttons. dispatchTouchEvent
 * drives everything: it records the start on down, applies the offset on move and settles on up or
 * cancel. While a drag is active, childTouchEnabled is false, which withholds events from the
 * children and from the frame's own handlers. Each assigned listener is called at most once,
 * because dismiss clears it.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.reader

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import hu.lorvaza.newsfeedlauncher.settings.LauncherSettingsProvider
import kotlin.math.roundToInt
import unnamed.Dimens
import unnamed.IntPropertyAnimator
import unnamed.ViewIds
import unnamed.ViewProperties

class NewsReaderPullDownLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private lateinit var cardView: NewsReaderCardScrollView
    private lateinit var backButton: View
    private lateinit var menuItemShare: View
    private lateinit var menuItemBookmark: View
    private lateinit var webViewContainer: FrameLayout

    private var pullOffset: Int = 0
    private var lastTouchY = 0F
    var dismissListener: DismissListener? = null
    private var touchDownY: Float = 0F
    private var dismissing = false
    private var movingDown = true

    private val maxPullOffset: Int = resources.getDimensionPixelSize(Dimens.pullDownMaxOffset)
    private val horizontalInset: Int = resources.getDimensionPixelSize(Dimens.pullDownHorizontalInset)
    private val maxCornerRadius: Float =
        LauncherSettingsProvider.getInstance(context).getCornerRadius(resources)

    private var childTouchEnabled: Boolean = true

    /**
     * Card size taken at the first touch-down and never re-read, so every later resize is computed
     * from it. It stays -1 until then.
     */
    private var cardWidth = -1
    private var cardHeight = -1

    private fun rememberTouchStart(event: MotionEvent) {
        if (cardWidth < 0) {
            // Initial card size
            cardWidth = cardView.measuredWidth
            cardHeight = cardView.measuredHeight
        }
        touchDownY = event.rawY
    }

    private fun onDragMove(event: MotionEvent) {
        val rawDragY = event.rawY - touchDownY
        // pullOffset is the drag clamped to maxPullOffset, so this fires only when the finger is
        // more than half the maximum past the clamp: with a maximum of 300, a raw drag above 450.
        if (dismissListener != null && rawDragY - pullOffset > maxPullOffset / 2F) {
            dismiss()
        }
    }

    private fun settle() {
        val pullOffset = pullOffset
        // Integer threshold, so a maximum of 300 gives 200. Below it, the offset animates back to
        // 0 over a time proportional to the distance, e.g. 150 gives 250 ms. The field itself is
        // zeroed at once.
        if (dismissListener != null && pullOffset > maxPullOffset * 2 / 3) {
            dismiss()
        } else {
            childTouchEnabled = true
            if (pullOffset > 0) {
                val s = pullOffset.toFloat() / maxPullOffset
                IntPropertyAnimator.ofInt(this, ViewProperties.pullDownOffset, pullOffset, 0).apply {
                    setDuration((s * 500).toLong())
                    start()
                }
            }
            this.pullOffset = 0
        }
    }

    private fun handleDrag(event: MotionEvent): Boolean {
        val pullOffset = pullOffset
        val shouldDrag =
            if (1 > pullOffset || pullOffset > maxPullOffset) {
                // Drag from the top of scrollview only
                pullOffset == 0 && cardView.scrollY == 0 && movingDown
            } else {
                true
            }

        if (shouldDrag) {
            val rawDragY = event.rawY - touchDownY
            val offset = rawDragY.roundToInt()
            val sanitizedOffset = when {
                offset < 0 -> 0
                offset > maxPullOffset -> maxPullOffset
                else -> offset
            }

            childTouchEnabled = false
            this.pullOffset = sanitizedOffset
            applyPullOffset(sanitizedOffset)
            return true
        }
        // Without a drag, the move is still reported as handled while child touch is off, so it is
        // consumed.
        return !childTouchEnabled
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val y = event.rawY
        // The comparison is with the previous event, which may belong to an earlier gesture.
        movingDown = lastTouchY < y
        lastTouchY = y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> rememberTouchStart(event)
            MotionEvent.ACTION_CANCEL -> settle()
            MotionEvent.ACTION_MOVE -> if (handleDrag(event)) {
                onDragMove(event)
                return true
            }
            MotionEvent.ACTION_UP -> settle()
        }

        // Settling on up re-enables child touch first, so the children still receive the up unless
        // a dismissal happened.
        return childTouchEnabled && super.dispatchTouchEvent(event)
    }

    private fun applyPullOffset(pullOffset: Int) {
        if (dismissing) return
        // Everything scales with alpha in 0..1. With a maximum of 300, an inset of 40 and an
        // offset of 150, alpha is 0.5, so the card loses 20 px per side and 300 px of height.
        val alpha = pullOffset.toFloat() / maxPullOffset
        val horizontalOffset = (horizontalInset * alpha).toInt()
        val width = cardWidth - (horizontalOffset * 2)

        cardView.layoutParams = (cardView.layoutParams as LayoutParams).apply {
            topMargin = pullOffset
            bottomMargin = pullOffset
            leftMargin = horizontalOffset
            this.width = width
            height = cardHeight - (pullOffset * 2)
        }

        // Keep center position
        webViewContainer.layoutParams = webViewContainer.layoutParams.apply {
            // Centers the web view container in the new card width, using the container's current
            // width.
            val horizontalMargins = (width - webViewContainer.width) / 2
            (this as MarginLayoutParams).leftMargin = horizontalMargins
            rightMargin = horizontalMargins
        }

        cardView.setCornerRadius((alpha * maxCornerRadius).roundToInt())

        val invertedAlpha = 1F - alpha
        backButton.alpha = invertedAlpha
        menuItemShare.alpha = invertedAlpha
        menuItemBookmark.alpha = invertedAlpha
    }

    interface DismissListener {
        fun onDismiss()
    }

    private fun dismiss() {
        // Set before the listener runs, so later offset updates are ignored.
        dismissing = true
        dismissListener!!.onDismiss()
        dismissListener = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        cardView = findViewById(ViewIds.content)
        backButton = findViewById(ViewIds.backButton)
        menuItemShare = findViewById(ViewIds.menuItemShare)
        menuItemBookmark = findViewById(ViewIds.menuItemBookmark)
        webViewContainer = findViewById(ViewIds.webViewContainer)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        childTouchEnabled && super.onInterceptTouchEvent(ev)


    override fun onTouchEvent(ev: MotionEvent): Boolean =
        childTouchEnabled && super.onTouchEvent(ev)
}
