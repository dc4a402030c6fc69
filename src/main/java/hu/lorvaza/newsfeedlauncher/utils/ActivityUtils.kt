/*
 * Relaunches Main as a fresh task, collects a Flow only while a lifecycle owner is visible, and
 * opens the system's notification-listener settings.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import hu.lorvaza.newsfeedlauncher.Main
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Starts the launcher afresh: Main in a new task, closing every screen of the old one. */
fun restartApp(context: Context) {
    // NEW_TASK lets a non-activity context start the activity. CLEAR_TASK empties the existing
    // task first, so Main becomes its only screen.
    context.startActivity(
        Intent(context, Main::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
}

/** Hands each value of [flow] to [action] on the main thread while [owner] is started. */
fun <T> collectFlow(owner: LifecycleOwner, flow: Flow<T>, action: (T) -> Unit) {
    owner.lifecycleScope.launch {
        // Collection is cancelled when the owner drops below STARTED and begins again from the
        // flow's start when it returns, so a cold flow re-emits.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            flow.collect { action(it) }
        }
    }
}

/** Opens the system screen where the user grants [listener] access to notifications. */
@Suppress("UNUSED_PARAMETER")
fun openNotificationListenerSettings(activity: androidx.appcompat.app.AppCompatActivity, listener: Class<*>) {
    // Opens the settings screen by its action string, with no extras added to the intent.
    activity.startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
}
