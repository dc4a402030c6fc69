package hu.lorvaza.newsfeedlauncher.workspace;

import static hu.lorvaza.newsfeedlauncher.TestApps.install;
import static hu.lorvaza.newsfeedlauncher.TestApps.page;
import static hu.lorvaza.newsfeedlauncher.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

  @Test public void droppedAppIsStillOnThePageAfterMainIsRecreated() throws Exception {
    NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
    ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
    install(packageManager, "org.example.abacus", "Abacus");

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
