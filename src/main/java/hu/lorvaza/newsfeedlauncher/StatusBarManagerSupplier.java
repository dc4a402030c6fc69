/*
 * A Kotlin Function0 that looks up the StatusBarManager system service from the stored context
 * each time it is invoked. Any exception, including the null check failing on a null service, is
 * printed and turns into a null result, so callers must handle null.
 */
package hu.lorvaza.newsfeedlauncher;

import android.app.StatusBarManager;
import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StatusBarManagerSupplier extends Lambda<StatusBarManager> implements Function0<StatusBarManager> {
    public final Context context;

    public StatusBarManagerSupplier(Context context) {
        super(0);
        this.context = context;
    }

    @Override 
    public final StatusBarManager invoke() {
        StatusBarManager statusBarManager;
        try {
            Object systemService = this.context.getSystemService(StatusBarManager.class);
            Intrinsics.checkNotNull(systemService);
            statusBarManager = (StatusBarManager) systemService;
        } catch (Exception e) {
            e.printStackTrace();
            statusBarManager = null;
        }
        return statusBarManager;
    }
}
