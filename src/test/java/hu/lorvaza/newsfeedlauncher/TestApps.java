/*
 * Static helpers the other tests call instead of repeating their own set-up. install and waitFor
 * stand alone, page builds on waitFor, and touch and drag feed synthetic input into a window that
 * is already laid out, so they belong after an activity's setup.
 */
package hu.lorvaza.newsfeedlauncher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout;
import java.util.concurrent.Callable;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Set-up the tests share: an installed launcher app, waiting for work posted to the main looper,
 * a desktop page of Main, a finger on a view and a drag in Main's window.
 */
public final class TestApps {
    private TestApps() {
    }

    /** Installs [packageName] with one exported launcher activity, [packageName].MainActivity, labelled [label]. */
    public static void install(ShadowPackageManager packageManager, String packageName, String label) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = packageName + ".MainActivity";
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = applicationInfo;
        activityInfo.exported = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        packageManager.installPackage(packageInfo);
        packageManager.addOrUpdateActivity(activityInfo);
        // The MAIN and LAUNCHER filter is what makes the activity appear as a launchable app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(new ComponentName(packageName, activityInfo.name), filter);
    }

    /** Loading and saving run off the main thread; idles the main looper until [condition] holds, failing after 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked first, so one that already holds returns at once without
        // idling.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives background threads time to finish; the idle then runs whatever they
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The desktop page at pager position [position], once its stored items are shown. */
    public static DesktopLayout page(Main main, int position) throws Exception {
        ViewPager pager = main.findViewById(R.id.pager);
        // Only pages the ViewPager has created are its children, so the position must be the
        // current page or a neighbour the pager keeps.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof DesktopLayout && ((DesktopLayout) child).getPageIndex() == position) {
                // getRestored turns true once the page has shown its stored items.
                waitFor(((DesktopLayout) child)::getRestored);
                return (DesktopLayout) child;
            }
        }
        throw new AssertionError("no desktop page " + position);
    }

    /** A finger's [action] (ACTION_DOWN, _MOVE, _UP) at the middle of [view] moved by ([dx], [dy]), given to its window. */
    public static void touch(View view, int action, float dx, float dy) {
        int[] location = new int[2];
        // Window coordinates let the event start at the root view and pass through every parent's
        // touch handling.
        view.getLocationInWindow(location);
        long now = SystemClock.uptimeMillis();
        // For example, a 100 x 50 view at (20, 300) with dx 10 and dy 0 is touched at (80, 325).
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
            location[0] + view.getWidth() / 2f + dx, location[1] + view.getHeight() / 2f + dy, 0));
    }

    /** The system's drag event [action] at ([x], [y]) in the window, as it reaches Main's window. */
    public static void drag(View root, int action, float x, float y) {
        // Dispatched through the view root, as a system drag would be; the idle then runs what the
        // drag handlers posted.
        root.getViewRootImpl().dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, null, null, null, null, null, false));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
