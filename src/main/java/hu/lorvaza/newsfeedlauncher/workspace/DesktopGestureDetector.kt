/*
 * Detects a double tap on the view it listens to and, when the double-tap setting is on, locks the
 * screen through LauncherAccessibilityService. The setting is cached in doubleTapEnabled, which a
 * coroutine tied to the fragment's lifecycle refreshes on each settings key change and onResume
 * re-reads whenever this object is registered as a lifecycle observer. onTouch stamps every
 * ACTION_DOWN and compares it with the previous one; a following ACTION_UP then decides whether to
 * lock. The listener never consumes touches.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.LauncherAccessibilityService
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class DesktopGestureDetector(fragment: Fragment) :
    View.OnTouchListener, DefaultLifecycleObserver {

    private val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout()
    private val appContext: Context
    private var doubleTapPending: Boolean = false
    private var doubleTapEnabled: Boolean

    private val settings: AppSettings

    /**
     * Time of the last down; starting at 0 makes the first down always count as a single tap.
     */
    private var previousDownTime = 0L
    private var downTime = 0L

    init {
        val context = fragment.requireContext()
        appContext = context.applicationContext
        settings = AppSettings.getInstance(context)
        doubleTapEnabled = settings.isDoubleTapToTurnOffScreen()
        fragment.lifecycleScope.launch {
            // Refresh the cached flag whenever the related setting changes
            settings.observeKeys().collectLatest { key ->
                if (key == "double_tap_to_turn_off_the_screen") {
                    doubleTapEnabled = settings.isDoubleTapToTurnOffScreen()
                }
            }
        }
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (doubleTapEnabled) {
            val currentTime = System.currentTimeMillis()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // For example, with a 300 ms timeout, downs at 1000 and 1250 differ by 250, so
                    // the second press is pending.
                    doubleTapPending = (currentTime - previousDownTime) < doubleTapTimeout
                    previousDownTime = currentTime
                    downTime = currentTime
                }
                MotionEvent.ACTION_UP -> {
                    // The second press must also be released within the timeout, so a quick tap
                    // followed by a long hold does not lock.
                    if (doubleTapPending && currentTime - downTime < doubleTapTimeout) {
                        lockScreen()
                    }

                    doubleTapPending = false
                }
            }
        }

        // Returning false lets the view keep handling the event as usual.
        return false
    }

    override fun onResume(owner: LifecycleOwner) {
        doubleTapEnabled = settings.isDoubleTapToTurnOffScreen()
    }

    private fun lockScreen() {
        LauncherAccessibilityService.lockScreen(appContext)
    }
}
