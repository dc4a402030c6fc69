package hu.lorvaza.newsfeedlauncher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;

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

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context.getResources(), dp);
    }

    /** True when the touch's screen position lies within the view's bounds on screen. */
    public static boolean isTouchInside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    public static DisplayMetrics getDisplayMetrics(Resources resources) {
        return resources.getDisplayMetrics();
    }

    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** A light theme has dark text; the launcher's dark themes use white text. */
    public static boolean isLightTheme(Context context) {
        return ThemeUtils.resolveColor(context, android.R.attr.textColor) != Color.WHITE;
    }
}
