/*
 * Base class for a drawer panel with a soft background copy. On attach it listens to its
 * DrawerLayout parent. Its own slide, open and close events fill a small bitmap through the
 * subclass's drawIntoBitmap and paint the overlay on it. onDraw hands that bitmap to
 * drawBackground before the children draw. bitmapValid links these steps: a close or a new overlay
 * ratio marks the copy stale, onDraw then passes null, and the next slide draws a fresh copy.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils
import kotlin.math.max

/**
 * A drawer panel that paints, behind its children, a small (and so soft) copy of what lies under
 * it, covered by the theme background colour at the overlay ratio. The copy is drawn by the
 * subclass into a bitmap a [SCALE]th of the view's size when the drawer starts to slide in, and
 * again when it opens if [shouldUpdate] asks for it.
 */
abstract class BitmapBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), DrawerLayout.DrawerListener {

    /** Filters the small bitmap as it is scaled up. */
    protected val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** The drawer layout this panel slides over; the background copies what it shows. */
    protected var sourceView: View? = null
        private set

    private var smallBitmap: Bitmap? = null
    private var bitmapValid = false
    private val overlayColor = ThemeUtils.resolveColor(context, android.R.attr.colorBackground)
    private var overlayColorRatio = 0F

    init {
        // ViewGroups skip onDraw by default, so without this drawBackground would never run.
        setWillNotDraw(false)
    }

    /** How much of the theme background colour covers the copy, from 0 (none) to 1 (all). */
    fun setOverlayColorRatio(ratio: Float) {
        overlayColorRatio = ratio
        // The ratio is painted into the bitmap, so the copy is marked stale. Until the next slide
        // redraws it, onDraw passes null.
        bitmapValid = false
        invalidate()
    }

    /** Whether the copy is drawn again when the drawer on that side opens or closes. */
    protected open fun shouldUpdate(isLeft: Boolean, isOpen: Boolean): Boolean = true

    /** Draws the background; [drawnBitmap] is null until a copy has been drawn. */
    protected abstract fun drawBackground(canvas: Canvas, drawnBitmap: Bitmap?)

    /**
     * Draws what lies under the panel into [canvas], which draws into [smallBitmap]. [offset] is the
     * drawer's left edge, [slideOffset] how far it is open (0 to 1).
     */
    protected abstract fun drawIntoBitmap(
        drawer: View,
        canvas: Canvas,
        smallBitmap: Bitmap,
        offset: Float,
        slideOffset: Float
    )

    /** Clears the bitmap before a new copy is drawn into it. */
    protected fun prepareCanvas(canvas: Canvas) {
        // CLEAR mode zeroes every pixel, alpha included, which drawing a transparent colour
        // normally would not.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun onDraw(canvas: Canvas) {
        drawBackground(canvas, if (bitmapValid) smallBitmap else null)
        super.onDraw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val parent = parent
        sourceView = parent as? View
        if (parent is DrawerLayout) {
            parent.addDrawerListener(this)
        }
    }

    override fun onDetachedFromWindow() {
        (parent as? DrawerLayout)?.removeDrawerListener(this)
        sourceView = null
        smallBitmap = null
        bitmapValid = false
        super.onDetachedFromWindow()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // A DrawerLayout sends every drawer's events to each listener, so those of other drawers
        // are ignored.
        if (drawerView !== this) return
        // Only the first frame after the copy goes stale draws it, at that frame's offset; later
        // frames reuse it.
        if (!bitmapValid) {
            updateBitmap(drawerView, slideOffset)
        }
        invalidate()
    }

    override fun onDrawerOpened(drawerView: View) {
        if (drawerView !== this) return
        if (shouldUpdate(isLeft(drawerView), true)) {
            updateBitmap(drawerView, 1F)
            invalidate()
        }
    }

    override fun onDrawerClosed(drawerView: View) {
        if (drawerView !== this) return
        // What lies under the drawer may change while it is closed, so the next opening draws a
        // new copy.
        bitmapValid = false
        // If the subclass asks, the copy is redrawn here at offset 0 and is valid again, so the
        // next slide reuses it.
        if (shouldUpdate(isLeft(drawerView), false)) {
            updateBitmap(drawerView, 0F)
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    private fun isLeft(drawerView: View): Boolean {
        // Params other than DrawerLayout's count as START. getAbsoluteGravity turns that into LEFT
        // or RIGHT by layout direction, giving RIGHT in a right-to-left layout.
        val gravity = (drawerView.layoutParams as? DrawerLayout.LayoutParams)?.gravity ?: GravityCompat.START
        return GravityCompat.getAbsoluteGravity(gravity, layoutDirection) and Gravity.LEFT == Gravity.LEFT
    }

    private fun updateBitmap(drawer: View, slideOffset: Float) {
        // Before layout there is no size to scale from, so nothing is drawn and bitmapValid is
        // left as it was.
        if (width == 0 || height == 0) return
        // A 1080 x 2340 view gives a 135 x 292 copy; max keeps each side at least 1 px for views
        // under 8 px.
        val bitmapWidth = max(1, width / SCALE)
        val bitmapHeight = max(1, height / SCALE)
        var bitmap = smallBitmap
        if (bitmap == null || bitmap.width != bitmapWidth || bitmap.height != bitmapHeight) {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
            smallBitmap = bitmap
        }
        val canvas = Canvas(bitmap!!)
        val save = canvas.save()
        // Restoring here keeps a transform set by the subclass away from the overlay fill below.
        try {
            drawIntoBitmap(drawer, canvas, bitmap, drawer.left.toFloat(), slideOffset)
        } finally {
            canvas.restoreToCount(save)
        }
        // A ratio of 0.5 gives alpha 127 over the copy.
        canvas.drawColor(ColorUtils.setAlphaComponent(overlayColor, (255 * overlayColorRatio).toInt()))
        bitmapValid = true
    }

    companion object {
        /** The copy is this many times smaller than the view on each side. */
        const val SCALE = 8
    }
}
