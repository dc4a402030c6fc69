/*
 * Drives a drag from the drawer to the desktop through real input events. A package is installed
 * on the shadow package manager and Main starts as home. The all-apps grid is opened, and its
 * first child is pressed and moved with synthetic MotionEvents. DragEvents sent to the window's
 * decor view then start and drop the drag. The main looper is idled between steps because long
 * presses and closing the drawer run as posted work. The database is polled on a worker thread
 * until page 1 holds one record, and only then is Main recreated and the restored icon checked.
 */
package hu.lorvaza.newsfeedlauncher.workspace;

import static hu.lorvaza.newsfeedlauncher.TestApps.drag;
import static hu.lorvaza.newsfeedlauncher.TestApps.install;
import static hu.lorvaza.newsfeedlauncher.TestApps.page;
import static hu.lorvaza.newsfeedlauncher.TestApps.touch;
import static hu.lorvaza.newsfeedlauncher.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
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
import hu.lorvaza.newsfeedlauncher.appDrawer.AllAppsGrid;
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout;
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout;
import hu.lorvaza.newsfeedlauncher.models.AppModel;
import hu.lorvaza.newsfeedlauncher.persistence.dao.WorkspaceDao;

/**
 * An app dragged from the drawer (a long press, then a move) and dropped on the first desktop
 * page lands in the free cell under the finger and is shown there again after Main is recreated
 * (WorkspaceDatabase).
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopDropTest {
  /**
   * A single worker for DAO reads, because Room refuses queries on the main thread.
   */
  private final ExecutorService reader = Executors.newSingleThreadExecutor();

  @Test public void droppedAppIsStillOnThePageAfterMainIsRecreated() throws Exception {
    NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
    ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
    install(packageManager, "org.example.abacus", "Abacus");

    ActivityController<Main> controller = Robolectric.buildActivity(Main.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
    Main main = controller.get();
    DesktopLayout page = page(main, 1);
    // If several apps matched, the last would win. The model is kept to compare component names
    // after recreation.
    AppModel abacus = null;
    for (AppModel app : application.getAppsProvider().getApps()) {
      if (app.getPackageName().equals("org.example.abacus")) abacus = app;
    }
    main.openAllApps();
    AllAppsGrid grid = main.getMainScreenFragment().getAllAppsFragment().getView().findViewById(R.id.list);
    // The grid fills in asynchronously. The extra second lets posted layout and animations finish
    // before a child is picked.
    waitFor(() -> grid.getChildCount() > 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The first cell of the grid is dragged, and the final assert holds only if it shows the
    // Abacus app.
    View dragged = grid.getChildAt(0);

    // A long press on the app in the drawer opens its popup; a move drags it and the drawer closes.
    touch(dragged, MotionEvent.ACTION_DOWN, 0, 0);
    // A second of idling between down and move is longer than Android's long-press timeout, so the
    // press counts as a long press before the move starts the drag.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    touch(dragged, MotionEvent.ACTION_MOVE, 0, 60);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View root = main.getWindow().getDecorView();
    // The popup must be gone and the drawer closed once the move has turned the long press into a
    // drag.
    assertNull(root.findViewById(R.id.popUp));
    assertFalse(main.allAppsOpen);
    // The drop on the middle of the page's cell (0, 0).
    int[] at = new int[2];
    page.getLocationInWindow(at);
    Point cell = page.getCellSize();
    // Android delivers a drop only to views that accepted ACTION_DRAG_STARTED, so the start comes
    // first.
    drag(root, DragEvent.ACTION_DRAG_STARTED, 0, 0);
    // The page's window position plus its padding gives cell (0, 0)'s top-left, and half a cell
    // more lands in its middle. For example, a page at (0, 200) with padding 16 and 100 x 120
    // cells gives a drop at (66, 276).
    drag(root, DragEvent.ACTION_DROP, at[0] + page.getPaddingLeft() + cell.x / 2f, at[1] + page.getPaddingTop() + cell.y / 2f);
    WorkspaceDao dao = application.getWorkspaceRepository().workspaceDao();
    // Each poll submits a count query to the worker and blocks for it. One record on workspace 1
    // means the drop is stored before recreation.
    waitFor(() -> reader.submit(() -> dao.findByWorkspaceId(1).size()).get() == 1);

    controller.recreate();
    DesktopLayout recreated = page(controller.get(), 1);
    assertEquals(1, recreated.getChildCount());
    AppIcon icon = (AppIcon) recreated.getChildAt(0);
    // The restored icon must belong to the installed app found before the drag.
    assertEquals(abacus.getComponentName(), icon.getAppModel().getComponentName());
    assertEquals(0, ((IconGridLayout.LayoutParams) icon.getLayoutParams()).getCellX());
    assertEquals(0, ((IconGridLayout.LayoutParams) icon.getLayoutParams()).getCellY());
  }
}
