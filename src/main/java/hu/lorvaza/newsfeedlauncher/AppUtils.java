package hu.lorvaza.newsfeedlauncher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.net.MalformedURLException;
import java.net.URL;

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

    // feeds
    /**
     * Hides the soft keyboard from the activity's focused view, or from its window.
     */
    public static void hideKeyboard(Activity activity) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the event's screen position lies inside the view's bounds on screen.
     */
    public static boolean isTouchInsideView(View view, MotionEvent event) {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        final Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return bounds.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Whether the system animates the keyboard's insets (API 30+), so the layout can follow it.
     */
    public static boolean isImeAnimationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Whether the keyboard is shown over the view's window.
     */
    public static boolean isKeyboardVisible(View view) {
        final WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    /**
     * The favicon of the feed's site: /favicon.ico on the feed URL's scheme, host and port.
     */
    public static String faviconUrlFor(String url) throws MalformedURLException {
        final URL feedUrl = new URL(url);
        return new URL(feedUrl.getProtocol(), feedUrl.getHost(), feedUrl.getPort(), "/favicon.ico").toString();
    }
}
