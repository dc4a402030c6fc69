/*
 * Tests the icon customisation path under Robolectric. A fake calculator app is registered by hand
 * as a launchable activity, and a red color drawable is stored as its icon through
 * IconCustomizationRepository on a worker thread. The stored row is then read back from the icon
 * DAO by the app's hash. The icon cache is cleared after each store change, so the next lookup
 * does not return an icon cached before the change. Main is then started, the app is placed on
 * desktop page 1, and the second item of the icon editor dialog is clicked; finally resetAll
 * removes the row.
 */
package hu.lorvaza.newsfeedlauncher.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static hu.lorvaza.newsfeedlauncher.TestApps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.TestApps;
import hu.lorvaza.newsfeedlauncher.database.models.Icon;
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout;
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout;
import hu.lorvaza.newsfeedlauncher.models.AppModel;
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon;

/**
 * An icon chosen for one app is kept in IconDatabase and the app list shows it; resetting all
 * customisations removes it and the app shows its own icon again. A reset from the icon editor
 * shows at once on a desktop page.
 */
@RunWith(RobolectricTestRunner.class)
public class IconCustomizationStoreTest {
  /** The icon store is written off the main thread, as the icon editor does. */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();

  /**
   * Submits to the single worker thread and blocks on get, so the task finishes before the test
   * goes on; an exception from the task comes back wrapped in ExecutionException.
   */
  private <T> T run(Callable<T> task) throws Exception {
    return worker.submit(task).get();
  }

  /**
   * Reads the provider's list again on every call, so each lookup sees models built after the
   * latest cache clear; null means the calculator is not listed.
   */
  private static AppModel find(NewsFeedApplication application) {
    for (AppModel app : application.getAppsProvider().getApps()) {
      if (app.getPackageName().equals("org.example.calculator")) return app;
    }
    return null;
  }

  @Test public void chosenIconIsStoredAndResetRemovesIt() throws Exception {
    NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
    ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
    // The app is assembled by hand: an application, an exported, labelled activity and a
    // MAIN/LAUNCHER intent filter, which is the pair of action and category a launcher queries
    // for.
    ApplicationInfo applicationInfo = new ApplicationInfo();
    applicationInfo.packageName = "org.example.calculator";
    applicationInfo.nonLocalizedLabel = "Calculator";
    ActivityInfo activityInfo = new ActivityInfo();
    activityInfo.packageName = applicationInfo.packageName;
    activityInfo.name = "org.example.calculator.Calculator";
    activityInfo.nonLocalizedLabel = "Calculator";
    activityInfo.applicationInfo = applicationInfo;
    activityInfo.exported = true;
    PackageInfo packageInfo = new PackageInfo();
    packageInfo.packageName = applicationInfo.packageName;
    packageInfo.applicationInfo = applicationInfo;
    packageManager.installPackage(packageInfo);
    packageManager.addOrUpdateActivity(activityInfo);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    packageManager.addIntentFilterForActivity(new ComponentName(activityInfo.packageName, activityInfo.name), filter);

    AppModel app = find(application);
    assertNotNull(app);
    // Before customisation the icon is not a BitmapDrawable; after the store it is, which is how
    // the test tells the custom icon from the app's own.
    assertFalse(app.getIcon() instanceof BitmapDrawable);
    IconCustomizationRepository repository = application.getIconCustomizationRepository();

    run(() -> {
      repository.setIcon(app, new ColorDrawable(Color.RED));
      return null;
    });
    // The DAO is queried on the worker too, with app.hashCode() passed as the component name hash.
    Icon stored = run(() -> application.getIconRepository().iconDao().findByComponentNameHash(app.hashCode()));
    assertNotNull(stored);
    assertEquals("org.example.calculator", stored.packageName);
    // Cleared so the next find builds a model whose icon comes from the stored row, not from the
    // cached original.
    application.getIconCache().clear();
    assertTrue(find(application).getIcon() instanceof BitmapDrawable);

    // Main: the app on desktop page 1 shows its own icon again once its editor's reset is chosen.
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    DesktopLayout page = TestApps.page(main, 1);
    page.addApp(find(application), 0, 0, true, false, null, null);
    // The placed icon is read as the page's last child, where addApp appended it.
    AppIcon placed = (AppIcon) page.getChildAt(page.getChildCount() - 1);
    assertTrue(placed.getIcon() instanceof BitmapDrawable);
    // Waits until the item behind the placed icon has been given an id before the editor is
    // opened.
    waitFor(() -> ((IconGridLayout.LayoutParams) placed.getLayoutParams()).getItem().id != null);
    IconCustomizationFragment.newInstance(app).show(main.getSupportFragmentManager(), "ICON_EDITOR");
    shadowOf(Looper.getMainLooper()).idle();
    ListView items = ((AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ICON_EDITOR")).getDialog()).getListView();
    // Clicks the editor list's second row, at position 1 with id 1; the wait that follows accepts
    // any AppIcon at the page's end whose icon is no longer a BitmapDrawable, since the view may
    // be replaced.
    items.performItemClick(items.getChildAt(1), 1, 1);
    waitFor(() -> page.getChildAt(page.getChildCount() - 1) instanceof AppIcon
        && !(((AppIcon) page.getChildAt(page.getChildCount() - 1)).getIcon() instanceof BitmapDrawable));

    // resetAll runs on the worker like setIcon, and the cache is cleared again before the checks
    // so the original icon is rebuilt.
    run(() -> {
      repository.resetAll();
      return null;
    });
    application.getIconCache().clear();
    assertNull(run(() -> application.getIconRepository().iconDao().findByComponentNameHash(app.hashCode())));
    assertFalse(find(application).getIcon() instanceof BitmapDrawable);
  }
}
