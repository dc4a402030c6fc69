package hu.lorvaza.newsfeedlauncher;

import android.content.res.Resources;

/**
 * Small layout helpers shared by the views.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Converts density-independent pixels to whole pixels, e.g. 52dp at density 2.0 gives 104.
     */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
