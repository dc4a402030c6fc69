/*
 * Debounces clicks: subclasses implement onClicked, and onClick forwards a click only if at least
 * the interval has passed since the last forwarded one.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores a second click arriving within [MIN_INTERVAL_MS] of the last
 * handled one, so a double tap does not start the same action twice.
 */
abstract class ClickListener : View.OnClickListener {
    /**
     * Starting below zero lets the very first click through, because now minus -500 is at least
     * 500 even right after boot.
     */
    private var lastClick = -MIN_INTERVAL_MS

    abstract fun onClicked(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < MIN_INTERVAL_MS) return
        lastClick = now
        onClicked(v)
    }

    companion object {
        const val MIN_INTERVAL_MS = 500L
    }
}
