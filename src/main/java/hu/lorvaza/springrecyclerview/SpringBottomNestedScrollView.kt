/*
 * Gives this spring scroll view an invisible bottom edge effect paired with a bottom-direction
 * spring, and lets callers switch off the top fading edge.
 */
package hu.lorvaza.springrecyclerview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView.EdgeEffectFactory

class SpringBottomNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SpringNestedScrollView(context, attrs, defStyle) {
    private var topFadingEdgeEnabled = true

    /**
     * Does not call super, so only this bottom effect and spring pairing is set up.
     */
    override fun createEdgeEffects() {
        // Edge effect that draws nothing and has no height
        setBottomEdgeEffect(object : EdgeEffect(context) {
            override fun getMaxHeight(): Int = 0
            override fun draw(canvas: Canvas): Boolean = false
        }, SpringHelpers.EdgeSpringFactory.create(springManager, EdgeEffectFactory.DIRECTION_BOTTOM))
    }

    override fun getTopFadingEdgeStrength(): Float {
        // Reporting 0 when disabled suppresses the top fade.
        return if (topFadingEdgeEnabled) super.getTopFadingEdgeStrength() else 0f
    }

    fun setTopFadingEdgeEnabled(enabled: Boolean) {
        topFadingEdgeEnabled = enabled
    }
}
