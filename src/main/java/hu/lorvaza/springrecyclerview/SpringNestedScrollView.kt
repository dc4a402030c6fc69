/*
 * Makes a NestedScrollView's content spring back from its top and bottom edges. At construction,
 * reflection replaces the view's private glow fields with PairedEdgeEffects that keep the glow and
 * also feed a SpringEffectController. The controller's shift then moves the children in
 * dispatchDraw. Through onSpringChanged, the shift also reaches the Delegate together with the
 * scroll position, and the Delegate hears every scroll change as well.
 */
package hu.lorvaza.springrecyclerview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.EdgeEffect
import androidx.core.widget.NestedScrollView
import java.lang.reflect.Field
import androidx.recyclerview.widget.RecyclerView.EdgeEffectFactory
import hu.lorvaza.springrecyclerview.effects.SpringEffectController

/**
 * NestedScrollView whose content springs back after it is pulled or flung past the top or bottom.
 * The content is drawn shifted by the spring while [shouldTranslateSelf] is set; a [Delegate] is
 * told the scroll position and the spring's shift, so it can move another view with them.
 */
open class SpringNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : NestedScrollView(context, attrs, defStyle), ScrollableView {
    /**
     * Declared above the init block so that it exists when createEdgeEffects runs. Its change
     * callback fires on every pull and on every spring frame.
     */
    val springManager = SpringEffectController(this, Runnable { onSpringChanged() })

    /**
     * Invalidates so that the next draw adds or drops the shift at once. The Delegate keeps
     * receiving the shift either way.
     */
    var shouldTranslateSelf = true
        set(value) {
            field = value
            invalidate()
        }

    private var onScrollListener: ScrollableView.OnScrollListener? = null
    private var delegate: Delegate? = null

    /**
     * Because createEdgeEffects is open, an override runs here before the subclass's own
     * properties are initialised.
     */
    init {
        createEdgeEffects()
    }

    /** Installs a spring, next to the usual glow, at the top and the bottom edge. */
    open fun createEdgeEffects() {
        setTopEdgeEffect(
            EdgeEffect(context),
            SpringHelpers.EdgeSpringFactory.create(springManager, EdgeEffectFactory.DIRECTION_TOP)
        )
        setBottomEdgeEffect(
            EdgeEffect(context),
            SpringHelpers.EdgeSpringFactory.create(springManager, EdgeEffectFactory.DIRECTION_BOTTOM)
        )
    }

    /** [effect] is drawn at the top edge; [spring] moves the content. */
    fun setTopEdgeEffect(effect: EdgeEffect, spring: EdgeEffect) = setEdgeEffect("mEdgeGlowTop", effect, spring)

    /** [effect] is drawn at the bottom edge; [spring] moves the content. */
    fun setBottomEdgeEffect(effect: EdgeEffect, spring: EdgeEffect) = setEdgeEffect("mEdgeGlowBottom", effect, spring)

    /**
     * getDeclaredField throws NoSuchFieldException when NestedScrollView has no field of that
     * name, so both names must match its private fields.
     */
    private fun setEdgeEffect(fieldName: String, effect: EdgeEffect, spring: EdgeEffect) {
        // NestedScrollView keeps both edge effects in private fields and creates both anew while
        // the top one is missing, so a missing edge first gets the plain glow it would create.
        for (name in arrayOf("mEdgeGlowTop", "mEdgeGlowBottom")) {
            if (edgeField(name).get(this) == null) {
                edgeField(name).set(this, EdgeEffect(context))
            }
        }
        edgeField(fieldName).set(this, SpringHelpers.PairedEdgeEffect(context, effect, spring))
    }

    /**
     * The lookup is made on NestedScrollView itself, because getDeclaredField ignores inherited
     * fields and this class is a subclass.
     */
    private fun edgeField(name: String): Field =
        NestedScrollView::class.java.getDeclaredField(name).apply { isAccessible = true }

    override fun setOnScrollListener(listener: ScrollableView.OnScrollListener?) {
        onScrollListener = listener
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /**
     * The listener gets the raw positions. The Delegate gets the new top together with the
     * spring's present shift, so a plain scroll with no shift passes (t, 0f).
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollListener?.onScroll(this, l, t, oldl, oldt)
        delegate?.onOffsetChanged(t, springManager.translationY)
    }

    /**
     * Spring movement changes no scroll position, so the current scrollY is sent along with the
     * new shift.
     */
    private fun onSpringChanged() {
        delegate?.onOffsetChanged(scrollY, springManager.translationY)
    }

    /**
     * Example: a shift of 30f draws the children 30 pixels lower. Translating back restores the
     * canvas for whatever the view draws after them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val shift = if (shouldTranslateSelf) springManager.translationY else 0f
        if (shift == 0f) {
            super.dispatchDraw(canvas)
            return
        }
        // Only the children move; the background and the edge effects stay in place.
        canvas.translate(0f, shift)
        super.dispatchDraw(canvas)
        canvas.translate(0f, -shift)
    }

    /** Moves another view along with the content, e.g. a header image. */
    interface Delegate {
        /** [springShift] is how far the spring has moved the content down; negative is up. */
        fun onOffsetChanged(scrollY: Int, springShift: Float)
    }
}
