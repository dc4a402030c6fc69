/*
 * Image view whose height follows its width by a ratio read from XML, with a default of 0.71.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import hu.lorvaza.newsfeedlauncher.R

/**
 * An image view whose height follows its measured width by a fixed ratio,
 * unless the height is given exactly.
 */
class FixedRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleRes: Int = 0
) : CompatImageView(context, attrs, defStyleRes) {

    private var heightRatio: Float

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioImageView)
        heightRatio = a.getFloat(R.styleable.FixedRatioImageView_heightRatio, 0.71f)
        a.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The parent measures first, so the width used below already respects the width spec.
        super.onMeasure(widthSpec, heightSpec)

        // For example, ratio 0.5 and width 201 give 100.5, which toInt truncates to 100. An exact
        // height spec is kept as measured.
        if (View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.EXACTLY) {
            val width = measuredWidth
            setMeasuredDimension(
                width,
                (width * heightRatio).toInt()
            )
        }
    }

}
