/*
 * Wraps one listener as a local receiver. register builds an IntentFilter from the given actions,
 * and each matching broadcast is passed straight to the listener.
 */
package hu.lorvaza.newsfeedlauncher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Delivers the app's local "app.BroadcastEvent.*" broadcasts to one listener. Registered and
 * unregistered with LocalBroadcastManager.
 */
class BroadcastEventReceiver(private val listener: BroadcastEventListener) : BroadcastReceiver() {

    fun register(context: Context, eventTypes: Array<String>) {
        val filter = IntentFilter()
        eventTypes.forEach { filter.addAction(it) }
        // Calling register again adds another filter for the same receiver; unregister removes all
        // of them at once.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter)
    }

    fun register(context: Context, eventType: String) = register(context, arrayOf(eventType))

    fun unregister(context: Context) {
        // Must be called when the owner goes away, since LocalBroadcastManager keeps the receiver,
        // and through it the listener, until then.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener.onBroadcastReceived(intent)
    }

    interface BroadcastEventListener {
        fun onBroadcastReceived(intent: Intent)
    }
}
