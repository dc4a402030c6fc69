/*
 * Calls a listener when a close-system-dialogs broadcast with the reason "homekey" arrives while
 * the owning activity is started. The constructor subscribes to the activity's lifecycle. onStart
 * and onStop each post a HomeButtonRunnable to the given handler, which registers or unregisters
 * this receiver on the application context. onReceive filters the broadcast and forwards it to
 * whichever listener is set at that moment.
 */
package hu.lorvaza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import kotlin.jvm.internal.Intrinsics;

public final class HomeButtonWatcher extends BroadcastReceiver implements DefaultLifecycleObserver {
    public static final Companion companion = new Companion();
    public static final IntentFilter closeSystemDialogsFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    public final Handler handler;
    public final Context context;

    /**
     * Null until setOnHomePressedListener is called; while it is null, matching broadcasts are
     * ignored.
     */
    public HomeButtonWatcher.OnHomePressedListener listener;

    public HomeButtonWatcher(AppCompatActivity activity, Handler handler) {
        this.handler = handler;

        final Context applicationContext = activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Registration and unregistration both go through this one application context.
        this.context = applicationContext;

        // Added last, after handler and context are set, because for an already started activity
        // the lifecycle can deliver onStart to the new observer during this call.
        activity.getLifecycle().addObserver(this);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public final HomeButtonWatcher setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
        return this;
    }

    // Stops listening for the home key.
    @Override
    public void onStop(LifecycleOwner owner) {

        this.handler.post(new HomeButtonWatcher.HomeButtonRunnable(this.context, this, false));
    }

    // Starts listening for the home key.
    @Override
    public void onStart(LifecycleOwner owner) {
        this.handler.post(new HomeButtonWatcher.HomeButtonRunnable(this.context, this, true));
    }

    public void onReceive(Context context, Intent intent) {
        // Only this action with the reason "homekey" reaches the listener, and other reasons are
        // dropped. The listener is read into a local once, so the null check and the call see the
        // same value.
        if (Intrinsics.areEqual("android.intent.action.CLOSE_SYSTEM_DIALOGS", intent.getAction())) {
            String reason = intent.getStringExtra("reason");
            if (Intrinsics.areEqual(reason, "homekey")) {
                HomeButtonWatcher.OnHomePressedListener listener = this.listener;
                if (listener != null) {
                    listener.onHomePressed();
                }
            }
        }
    }

    /**
     * Carries one registration change onto the handler's thread: register true registers the
     * watcher with the shared filter, and false unregisters it.
     */
    public static final class HomeButtonRunnable implements Runnable {
        public final Context context;
        public final HomeButtonWatcher watcher;
        public final boolean register;

        public HomeButtonRunnable(Context context, HomeButtonWatcher watcher, boolean register) {
            super();

            this.context = context;
            this.watcher = watcher;
            this.register = register;
        }

        public void run() {
            if (this.register) {
                // RECEIVER_NOT_EXPORTED is taken from API 33 up; the system still delivers to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.context.registerReceiver(this.watcher, HomeButtonWatcher.closeSystemDialogsFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.context.registerReceiver(this.watcher, HomeButtonWatcher.closeSystemDialogsFilter);
                }
            } else {
                try {
                    context.unregisterReceiver(watcher);
                } catch (IllegalArgumentException ignored) {
                    // The receiver was not registered.
                }
            }

        }
    }

    public static final class Companion {
    }

    public interface OnHomePressedListener {
        void onHomePressed();
    }
}
