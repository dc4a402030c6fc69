package hu.lorvaza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import unnamed.ContextCompat;
import unnamed.DefaultLifecycleObserver;
import unnamed.Intrinsics;
import unnamed.LifecycleOwner;
import unnamed.ya;

/**
 * Reports home-key presses, detected from CLOSE_SYSTEM_DIALOGS broadcasts with reason "homekey".
 */
public final class HomeButtonWatcher extends BroadcastReceiver implements DefaultLifecycleObserver {
    public static final Companion companion = new Companion();
    public static final IntentFilter closeSystemDialogsFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    public final Handler handler;
    public final Context context;

    /**
     * May be null, in which case presses are ignored.
     */
    public HomeButtonWatcher.OnHomePressedListener listener;

    public HomeButtonWatcher(ya activity, Handler handler) {
        this.handler = handler;

        // The same application context registers and unregisters the receiver. Unregistering
        // through a different context would not find the registration.
        final Context applicationContext = activity.getApplicationContext();
        Intrinsics.f(applicationContext, "getApplicationContext(...)");
        this.context = applicationContext;

        activity.p1().a(this);
    }

    public final HomeButtonWatcher setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
        return this;
    }

    // Stops listening for the home key.
    @Override
    public void f(LifecycleOwner owner) {

        // Posted through the handler, so register and unregister run in posting order on the
        // handler's thread.
        this.handler.post(new HomeButtonWatcher.HomeButtonRunnable(this.context, this, false));
    }

    // Starts listening for the home key.
    @Override
    public void g(LifecycleOwner owner) {
        this.handler.post(new HomeButtonWatcher.HomeButtonRunnable(this.context, this, true));
    }

    public void onReceive(Context context, Intent intent) {
        if (Intrinsics.b("android.intent.action.CLOSE_SYSTEM_DIALOGS", intent.getAction())) {
            String reason = intent.getStringExtra("reason");
            // Any other reason is ignored.
            if (Intrinsics.b(reason, "homekey")) {
                // Read into a local once, so a concurrent change to the field between the null
                // check and the call cannot cause a null dereference.
                HomeButtonWatcher.OnHomePressedListener listener = this.listener;
                if (listener != null) {
                    listener.onHomePressed();
                }
            }
        }
    }

    /**
     * One register or unregister step, run on the watcher's handler.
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
                ContextCompat.registerReceiver(this.context, this.watcher, HomeButtonWatcher.closeSystemDialogsFilter, 4);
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
