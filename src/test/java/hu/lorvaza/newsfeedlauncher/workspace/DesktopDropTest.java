package hu.lorvaza.newsfeedlauncher.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout;
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout;
import hu.lorvaza.newsfeedlauncher.models.AppModel;
import hu.lorvaza.newsfeedlauncher.persistence.dao.WorkspaceDao;

/**
 * An app dragged from the drawer and dropped on the first desktop page lands in the free cell
 * under the finger and is shown there again after Main is recreated (WorkspaceDatabase).
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopDropTest {
  private final ExecutorService reader = Executors.newSingleThreadExecutor();

  /** Loading and saving run off the main thread; waits up to 5 s for [condition]. */
  private static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 5000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The desktop page at pager position [position], once its stored items are shown. */
  private static DesktopLayout page(Main main, int position) throws Exception {
    ViewPager pager = main.findViewById(R.id.pager);
    for (int i = 0; i < pager.getChildCount(); i++) {
      View child = pager.getChildAt(i);
      if (child instanceof DesktopLayout && ((DesktopLayout) child).getPageIndex() == position) {
        waitFor(((DesktopLayout) child)::getRestored);
        return (DesktopLayout) child;
      }
    }
    throw new AssertionError("no desktop page " + position);
  }

  @Test public void droppedAppIsStillOnThePageAfterMainIsRecreated() throws Exception {
    NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
    ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
    ApplicationInfo applicationInfo = new ApplicationInfo();
    applicationInfo.packageName = "org.example.abacus";
    applicationInfo.nonLocalizedLabel = "Abacus";
    ActivityInfo activityInfo = new ActivityInfo();
    activityInfo.packageName = "org.example.abacus";
    activityInfo.name = "org.example.abacus.MainActivity";
    activityInfo.nonLocalizedLabel = "Abacus";
    activityInfo.applicationInfo = applicationInfo;
    activityInfo.exported = true;
    PackageInfo packageInfo = new PackageInfo();
    packageInfo.packageName = "org.example.abacus";
    packageInfo.applicationInfo = applicationInfo;
    packageManager.installPackage(packageInfo);
    packageManager.addOrUpdateActivity(activityInfo);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    packageManager.addIntentFilterForActivity(new ComponentName("org.example.abacus", activityInfo.name), filter);

    ActivityController<Main> controller = Robolectric.buildActivity(Main.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
    DesktopLayout page = page(controller.get(), 1);
    AppModel abacus = null;
    for (AppModel app : application.getAppsProvider().getApps()) {
      if (app.getPackageName().equals("org.example.abacus")) abacus = app;
    }
    // The drawer's drag carries a view bound to the app and no source item.
    AppIcon dragged = new AppIcon(controller.get());
    dragged.bindModel(abacus);
    assertTrue(page.onItemDropped(new DragStartCallback(dragged, dragged, 0f, 0f, null), 10f, 10f));
    WorkspaceDao dao = application.getWorkspaceRepository().workspaceDao();
    waitFor(() -> reader.submit(() -> dao.findByWorkspaceId(1).size()).get() == 1);

    controller.recreate();
    DesktopLayout recreated = page(controller.get(), 1);
    assertEquals(1, recreated.getChildCount());
    AppIcon icon = (AppIcon) recreated.getChildAt(0);
    assertEquals(abacus.getComponentName(), icon.getAppModel().getComponentName());
    assertEquals(0, ((IconGridLayout.LayoutParams) icon.getLayoutParams()).getCellX());
    assertEquals(0, ((IconGridLayout.LayoutParams) icon.getLayoutParams()).getCellY());
  }
}
