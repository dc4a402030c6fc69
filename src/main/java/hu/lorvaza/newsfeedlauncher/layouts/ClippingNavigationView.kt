/*
 * Draws a navigation panel whose background is a scaled-down snapshot of a sibling content view,
 * lined up so the panel shows the part of the content lying under it. drawIntoBitmap renders the
 * content view into the small bitmap it is given, and drawBackground stretches the resulting
 * bitmap over the panel, shifted by the offsets that updateOffsets derives from window positions.
 * The content view is looked up on attach and cleared on detach, so nothing is rendered into the
 * snapshot while detached. The panel is also clipped to an outline that rounds only one side.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.utils.SharedIntArrays

class ClippingNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BitmapBackgroundView(context, attrs, defStyleAttr) {

    private var rtl = false
    private var contentView: View? = null

    private var offsetX: Float = 0F
    private var offsetY: Float = 0F

    private val rect = Rect()
    private val cornerRadius: Float = resources.getDimension(R.dimen.navigationCornerRadius)

    /**
     * Cache keys for updateOffsets: the offsets are recomputed only when translationX or left
     * differs from these values.
     */
    private var lastTranslationX: Float = 0F
    private var lastLeft: Int = 0

    init {
        outlineProvider = RoundOutlineProvider()
        clipToOutline = true

        setOverlayColorRatio(0.4F)
    }

    override fun shouldUpdate(isLeft: Boolean, isOpen: Boolean): Boolean {
        return false
    }

    override fun drawBackground(canvas: Canvas, drawnBitmap: Bitmap?) {
        updateOffsets()

        if (
            sourceView == null ||
            drawnBitmap == null
        ) return

        // Only right and bottom are set, while left and top keep their initial 0, so the bitmap is
        // stretched over the whole view.
        rect.right = width
        rect.bottom = height

        val save = canvas.save()
        canvas.translate(offsetX, offsetY)
        try {
            canvas.drawBitmap(drawnBitmap, null, rect, bitmapPaint)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    override fun drawIntoBitmap(
        drawer: View,
        canvas: Canvas,
        smallBitmap: Bitmap,
        offset: Float,
        slideOffset: Float
    ) {
        val contentView = contentView ?: return

        val width = width
        // Scales view coordinates down to the small bitmap, e.g. a 100 px wide bitmap on a 400 px
        // view gives bitmapScaleX = 0.25.
        val bitmapScaleX = smallBitmap.width.toFloat() / width
        val bitmapScaleY = smallBitmap.height.toFloat() / height

        canvas.scale(bitmapScaleX, bitmapScaleY)
        prepareCanvas(canvas)

        // In RTL the content is shifted left by the parent's width minus this view's width, e.g. a
        // 1080 px parent and a 300 px panel give -780. The parent must be a DrawerLayout or the
        // cast throws.
        if (rtl) {
            val drawerLayout = (parent as DrawerLayout)
            canvas.translate(-(drawerLayout.width - width).toFloat(), 0F)
            contentView.draw(canvas)
        } else {
            contentView.draw(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If the parent has no view with this id, contentView stays null and drawIntoBitmap draws
        // nothing.
        contentView = (parent as ViewGroup).findViewById(R.id.content)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        contentView = null
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        rtl = this.layoutDirection == LAYOUT_DIRECTION_RTL
    }

    private fun updateOffsets() {
        val translationX = translationX
        val left = left

        // Offsets only need updating when the translation or the position changes
        if (translationX == lastTranslationX && left == lastLeft) {
            return
        }

        val sourceView = sourceView ?: return
        // The shared array is reused for both lookups, and each coordinate pair is copied out
        // before the next call overwrites it.
        val intLocation = SharedIntArrays.location
        sourceView.getLocationInWindow(intLocation)
        val sourceX = intLocation[0]
        val sourceY = intLocation[1]
        getLocationInWindow(intLocation)
        val x = intLocation[0]
        val y = intLocation[1]

        if (rtl) {
            offsetX = (-sourceX + (left - (sourceView.width - width))).toFloat()
        } else {
            offsetX = x + (-sourceX).toFloat()
        }

        // Negating gives source minus self: in LTR, a source at x 0 and this view at x 200 give
        // offsetX -200, so the snapshot is drawn 200 px to the left and the part under this view
        // is what shows.
        offsetX *= -1F
        offsetY = (-sourceY + y).toFloat() * -1

        lastTranslationX = translationX
        lastLeft = left
    }

    private class RoundOutlineProvider : ViewOutlineProvider() {

        override fun getOutline(view: View?, outline: Outline) {
            view ?: return
            if (view !is ClippingNavigationView) return

            val cornerSize = view.cornerRadius
            // The rectangle reaches one corner radius past the view on one side, so those corners
            // fall outside the clip and only the other side looks rounded: LTR spans -radius to
            // width, RTL spans 0 to width + radius.
            val (start, end) = if (view.rtl) {
                cornerSize.toInt().let { radius -> Pair(0, view.width + radius) }
            } else {
                view.width.let { width -> Pair(-cornerSize.toInt(), width) }
            }
            outline.setRoundRect(start, 0, end, view.height, cornerSize)
        }
    }
}
