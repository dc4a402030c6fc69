/*
 * Click listener that drops rapid repeat clicks. Time is measured with uptime, so changes to the
 * wall clock have no effect.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores a second click within [DEBOUNCE_MS] of the last handled one, or,
 * when [oneShot] is set, every click after the first.
 */
class DebouncedClickListener @JvmOverloads constructor(
    private val oneShot: Boolean = false,
    private val action: (View) -> Unit
) : View.OnClickListener {
    private var lastClick = 0L
    private var clicked = false

    override fun onClick(v: View) {
        if (oneShot && clicked) return
        val now = SystemClock.uptimeMillis()
        // The first click always passes because clicked is still false. After a handled click, one
        // 300 ms later is dropped and one 600 ms later runs. Dropped clicks do not move lastClick.
        if (clicked && now - lastClick < DEBOUNCE_MS) return
        clicked = true
        lastClick = now
        action(v)
    }

    private companion object {
        const val DEBOUNCE_MS = 500L
    }
}
