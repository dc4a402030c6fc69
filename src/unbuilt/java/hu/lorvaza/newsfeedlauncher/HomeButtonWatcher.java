/*
 * Reports presses of the Home key to an optional listener by listening for the system-dialog-close
 * broadcast while its lifecycle owner is active. The constructor subscribes to the activity's
 * lifecycle, a registers the receiver and g unregisters it.
 */
package hu.lorvaza.newsfeedlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class HomeButtonWatcher extends BroadcastReceiver implements DefaultLifecycleObserver {
    public static final IntentFilter CLOSE_DIALOGS_FILTER = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    public final Context context;
    public OnHomeKeyListener listener;

    public HomeButtonWatcher(AppCompatActivity activity) {
        // Registration and unregistration both go through this application context. Android
        // requires the same context for both calls.
        context = activity.getApplicationContext();
        activity.getLifecycle().addObserver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            final String reason = intent.getStringExtra("reason");
            // The close-dialogs broadcast is sent for several reasons, and only the "homekey"
            // reason is forwarded. If no listener is set, the event is dropped.
            if ("homekey".equals(reason) && listener != null) {
                listener.onHomeKeyPressed();
            }
        }
    }

    @Override
    public void a(@NonNull LifecycleOwner owner) {
        context.registerReceiver(this, CLOSE_DIALOGS_FILTER);
    }

    public interface OnHomeKeyListener {
        void onHomeKeyPressed();
    }

    /**
     * Returns this so the listener can be set in the same expression as construction.
     */
    public HomeButtonWatcher setListener(OnHomeKeyListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void g(@NonNull LifecycleOwner owner) {
        // unregisterReceiver throws IllegalArgumentException when this receiver is not registered,
        // for example if g runs without an earlier a. Swallowing it makes a repeated or unmatched
        // call harmless.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // ignored
        }
    }
}
