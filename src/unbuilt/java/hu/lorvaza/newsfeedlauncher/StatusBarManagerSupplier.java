package hu.lorvaza.newsfeedlauncher;

import android.app.StatusBarManager;
import android.content.Context;

import unnamed.LambdaBase;
import unnamed.NullChecks;
import unnamed.ValueProvider;

/**
 * Lazily supplies the StatusBarManager; yields null if the service is unavailable.
 */
public final class StatusBarManagerSupplier extends LambdaBase implements ValueProvider {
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
            NullChecks.checkNotNull(systemService);
            statusBarManager = (StatusBarManager) systemService;
        } catch (Exception e) {
            e.printStackTrace();
            statusBarManager = null;
        }
        return statusBarManager;
    }
}
