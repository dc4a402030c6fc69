package hu.lorvaza.newsfeedlauncher.appDrawer.frequentlyUsed;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A GridLayoutManager whose two overridden boolean hooks always return false.
 */
public final class FrequentlyUsedAppsGridLayoutManager extends GridLayoutManager {
    public FrequentlyUsedAppsGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean m() {
        return false;
    }

    @Override
    public boolean l() {
        return false;
    }
}
