/*
 * Collects stateless layout helpers for the views: unit conversion, system bar and keyboard
 * queries, a theme brightness test, a sampled darkness test for the top of a bitmap, touch
 * hit-testing and favicon URL building. Every method is static and reads only its arguments and
 * the platform.
 */
package hu.lorvaza.newsfeedlauncher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;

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
        // Math.round on the float product rounds halves up, so 1dp at density 1.5 gives 2.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context.getResources(), dp);
    }

    public static DisplayMetrics getDisplayMetrics(Resources resources) {
        return resources.getDisplayMetrics();
    }

    public static int getStatusBarHeight(Resources resources) {
        // Unlike AppFeatures.DisplayUtils, this looks the dimension up in the resources passed in.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** A light theme has dark text; the launcher's dark themes use white text. */
    public static boolean isLightTheme(Context context) {
        // Only exactly opaque white counts as dark; any other resolved text colour, even a pale
        // grey, reports a light theme.
        return ThemeUtils.resolveColor(context, android.R.attr.textColor) != Color.WHITE;
    }

    /**
     * Evaluated once when the class loads; VERSION_CODES.N is API level 24.
     */
    public static final boolean IS_NOUGAT_OR_NEWER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    /**
     * Whether the top strip of the bitmap, the given height in pixels, is dark on average: its
     * pixels are sampled on a grid of about 32 x 8 and their mean luminance is below one half.
     */
    public static boolean isDarkAtTop(Bitmap bitmap, int height) {
        // A height of 0 or less still samples the first row, and a height above the bitmap's is
        // cut to the bitmap's height.
        final int bottom = Math.min(Math.max(height, 1), bitmap.getHeight());
        final int stepX = Math.max(1, bitmap.getWidth() / 32);
        final int stepY = Math.max(1, bottom / 8);
        double sum = 0;
        int count = 0;
        // Example: a 1080 x 2000 bitmap with height 200 steps 33 pixels across and 25 down,
        // sampling 33 columns by 8 rows, 264 pixels in all.
        for (int y = 0; y < bottom; y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                sum += Color.luminance(bitmap.getPixel(x, y));
                count++;
            }
        }
        return count > 0 && sum / count < 0.5;
    }

    /**
     * Hides the soft keyboard from the activity's focused view, or from its window.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view stands in, so the helper always gets a view
            // from the activity's window.
            view = activity.getWindow().getDecorView();
        }
        hu.lorvaza.newsfeedlauncher.utils.ViewUtils.hideKeyboard(view);
    }

    /**
     * True when the event's screen position lies inside the view's bounds on screen.
     */
    public static boolean isTouchInsideView(View view, MotionEvent event) {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Both the view's bounds and the event's raw position are in screen coordinates, so the
        // test works whichever view received the event; Rect.contains excludes the right and
        // bottom edges.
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
        // Insets are null while the view is not attached, which counts as no keyboard.
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    /**
     * The favicon of the feed's site: /favicon.ico on the feed URL's scheme, host and port.
     */
    public static String faviconUrlFor(String url) throws MalformedURLException {
        final URL feedUrl = new URL(url);
        // Path, query and fragment are dropped. getPort gives -1 when the URL names no port, and
        // the new URL then leaves the port out as well. A malformed URL or one with an unknown
        // protocol throws MalformedURLException.
        return new URL(feedUrl.getProtocol(), feedUrl.getHost(), feedUrl.getPort(), "/favicon.ico").toString();
    }
}
