/*
 * Custom view that paints a three-by-three grid of round dots, centred inside a square of the
 * app-list icon size. The dots' colour and glow are decided by setColor, which init calls once
 * with false: a fresh button paints white dots with a dark glow until a caller passes true, which
 * gives dark dots with no glow. The paint and rectangle are reused on every draw.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withTranslation
import androidx.core.content.res.ResourcesCompat
import hu.lorvaza.newsfeedlauncher.R

class AllAppsButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : View(context, attrs, defStyleAttr, defStyleRes) {

    private val paint: Paint = Paint()
    private val iconSize: Int =
        context.resources.getDimensionPixelSize(R.dimen.app_list_icon_default_size)
    private val rect: RectF = RectF()

    init {
        setColor(false)
    }

    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height

        val baseItemWidth = iconSize
        // Dots are one tenth of the icon size.
        val dotSize = iconSize * 0.1f
        // Three dots of size dotSize leave four equal gaps across the icon; e.g. iconSize 100
        // gives dotSize 10 and space 17.5.
        val space = (baseItemWidth - (3 * dotSize)) / 4

        // (width - iconSize) / 2 is integer division, so an odd leftover pixel is dropped before
        // the float gap is added. For example, width 201 and iconSize 100 give 50 + 17.5 = 67.5.
        val x = (width - iconSize) / 2 + space
        val y = (height - iconSize) / 2 + space

        canvas.withTranslation(x, y) {
            for (i in 0..2) {
                for (j in 0..2) {
                    // Each dot steps by one gap plus one dot: with gap 17.5 and dot 10 the offsets
                    // are 0, 27.5 and 55. The last dot ends at 65, so the outer gaps of 17.5 fill
                    // the icon to exactly 100.
                    val x = i * space + i * dotSize
                    val y = j * space + j * dotSize
                    rect.set(x, y, x + dotSize, y + dotSize)
                    canvas.drawOval(rect, paint)
                }
            }
        }
    }

    fun setColor(isDark: Boolean) {
        // Resetting first drops any earlier shadow or colour, so each call starts from default
        // paint settings.
        paint.reset()
        val res = resources
        paint.color =
            ResourcesCompat.getColor(res, if (isDark) R.color.desktop_dark_text else R.color.white, null)

        if (isDark) {
            paint.clearShadowLayer()
        } else {
            paint.setShadowLayer(3f, 0f, 0f, ResourcesCompat.getColor(res, R.color.desktop_dark_text, null))
        }
    }

}
