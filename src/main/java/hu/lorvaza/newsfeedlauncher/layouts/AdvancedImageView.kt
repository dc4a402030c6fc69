/*
 * Image view that draws an extra foreground drawable over its normal content. While an image
 * drawable is set, the view takes its height from its measured width at a fixed ratio. The
 * foreground comes from the android:foreground attribute at construction, or is set later. Its
 * bounds follow the view's size and its state follows the view's drawable state. It is registered
 * with this view as its callback so it can animate and invalidate the view.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat

import hu.lorvaza.newsfeedlauncher.R

class AdvancedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var foreground: Drawable? = null

    // Height to width ratio used while an image drawable is set
    private var ratio = 0.6875f

    /**
     * The foreground is drawn after the base view, so it sits on top of the image.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        foreground?.draw(canvas)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        foreground.let { drawable ->
            if (drawable != null) {
                if (drawable.isStateful) {
                    drawable.state = drawableState
                }
            }
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        this.foreground?.jumpToCurrentState()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (this.drawable != null) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // The height spec is ignored here: a width of 320 gives 320 * 0.6875 = 220.
            setMeasuredDimension(width, (width * ratio).toInt())
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        // Bounds are refreshed after each measure so the foreground covers the newly measured
        // area.
        this.foreground?.apply {
            setBounds(0, 0, measuredWidth, measuredHeight)
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.foreground?.setBounds(0, 0, w, h)
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // Returning true for the foreground lets its invalidation and scheduling callbacks reach
        // this view.
        return super.verifyDrawable(who) || (who == this.foreground)
    }

    override fun setForeground(drawable: Drawable?) {
        if (foreground == drawable) {
            return
        }

        // The old drawable is detached and its pending callbacks are cancelled, so it no longer
        // redraws this view.
        this.foreground?.let {
            it.callback = null
            unscheduleDrawable(it)
        }

        foreground = drawable
        foreground?.apply {
            callback = this@AdvancedImageView

            if (isStateful) {
                state = drawableState
            }
            setBounds(0, 0, measuredWidth, measuredHeight)
        }
        invalidate()
    }

    fun setForegroundResource(resource: Int) {
        setForeground(ResourcesCompat.getDrawable(context.resources, resource, null))
    }

    init {
        // The typed array is recycled once it has been read.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.AdvancedImageView)
        attributes.getDrawable(R.styleable.AdvancedImageView_android_foreground)?.let { foreground ->
            setForeground(foreground)
        }

        attributes.recycle()
    }
}
