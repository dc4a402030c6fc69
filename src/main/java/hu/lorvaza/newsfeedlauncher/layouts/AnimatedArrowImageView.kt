/*
 * Shows an arrow that marks an expanded or collapsed state, either snapping to it or animating
 * between two vector drawables. The up drawable is shown from construction, and the down one is
 * loaded on first use.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import hu.lorvaza.newsfeedlauncher.R
import java.util.Objects

class AnimatedArrowImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    @JvmField
    var expanded = false

    @JvmField
    var downArrow: AnimatedVectorDrawable? = null

    @JvmField
    val upArrow: AnimatedVectorDrawable = loadDrawable(R.drawable.arrow_collapsed_to_expanded)

    init {
        setImageDrawable(upArrow)
    }

    /**
     * Loads the collapsing drawable once and caches it in downArrow for later calls.
     */
    private fun getDownArrow() = downArrow ?: loadDrawable(R.drawable.arrow_expanded_to_collapsed).also { downArrow = it }

    fun loadDrawable(resId: Int): AnimatedVectorDrawable {
        return Objects.requireNonNull(context.getDrawable(resId) as AnimatedVectorDrawable)
    }

    fun setExpanded(expanded: Boolean, animate: Boolean) {
        // Asking for the current state again does nothing, so a running animation is not reset.
        if (expanded == this.expanded) {
            return
        }
        this.expanded = expanded

        // When animating, start from the drawable that shows the previous state
        val icon = if (!expanded xor animate) upArrow else getDownArrow()
        // Rewinding lets a reused drawable play again. With expanded true and animate false, the
        // down arrow is picked, and its first frame shows the expanded state.
        icon.reset()
        setImageDrawable(icon)

        if (animate) {
            icon.start()
        }
    }
}
