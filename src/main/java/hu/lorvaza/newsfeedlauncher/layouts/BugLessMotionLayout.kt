package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.motion.widget.MotionLayout

/**
 * The collapsing headers' MotionLayout. A layout without a motion scene lays out as a plain
 * ConstraintLayout; a scene set later with loadLayoutDescription takes over from then.
 */
class BugLessMotionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr)
