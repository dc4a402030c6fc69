/*
 * Lays items out in a grid of spanCount spans using GridLayoutManager's default vertical
 * orientation, while telling RecyclerView that it can scroll on neither axis.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer.frequentlyUsed;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A GridLayoutManager that scrolls in neither direction.
 */
public final class FrequentlyUsedAppsGridLayoutManager extends GridLayoutManager {
    public FrequentlyUsedAppsGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        // With both methods returning false, RecyclerView ignores drags and flings, so any item
        // past the visible area cannot be reached.
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
