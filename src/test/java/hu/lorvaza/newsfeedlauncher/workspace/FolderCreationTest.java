/*
 * Builds a bare IconGridLayout for page 5 outside any activity layout and checks folder creation
 * through its drop method. The grid is sized to 4 x 4 cells over 400 x 400 px, so each cell is 100
 * x 100. Room work runs off the main thread, so read runs DAO queries on a single worker and
 * waitFor polls a condition. The first app is added and awaited until stored, the second is
 * dropped on it, and then both the views and the stored records are checked.
 */
package hu.lorvaza.newsfeedlauncher.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.graphics.Point;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData;
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout;
import hu.lorvaza.newsfeedlauncher.models.AppModel;
import hu.lorvaza.newsfeedlauncher.persistence.dao.WorkspaceDao;

/**
 * Dropping an app on another app of a desktop grid makes a folder in that cell holding both, and
 * the folder with its two apps is what the WorkspaceDatabase keeps for the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderCreationTest {
  /**
   * The page the grid is created for. Both the stored folder's workspace field and the DAO query
   * use it.
   */
  private static final int PAGE = 5;

  /** Room refuses queries on the main thread, so the test reads the database on another one. */
  private final ExecutorService reader = Executors.newSingleThreadExecutor();

  /**
   * Blocks the test thread until the worker has run the query. An exception thrown by the query
   * arrives wrapped in an ExecutionException.
   */
  private <T> T read(Callable<T> query) throws Exception {
    return reader.submit(query).get();
  }

  /** The grid saves and deletes off the main thread; waits up to 5 s for [condition]. */
  private static void waitFor(Callable<Boolean> condition) throws Exception {
    // The condition is checked before the deadline, so one that is already true returns at once.
    // Otherwise it is checked every 20 ms, about 250 times, until 5000 ms have passed and the
    // assert fails.
    long end = System.currentTimeMillis() + 5000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  @Test public void droppingAnAppOnAnotherMakesAFolderWithBoth() throws Exception {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    IconGridLayout grid = new IconGridLayout(main, null, 0, 0, PAGE);
    grid.setGridSize(new Point(4, 4));
    // Measured and laid out by hand, since the grid is attached to no window. The drop coordinates
    // below depend on this 400 x 400 size.
    grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 400, 400);
    UserHandle user = Process.myUserHandle();
    AppModel first = new AppModel("First", new ComponentName("com.example.first", "com.example.first.Main"), user, null);
    AppModel second = new AppModel("Second", new ComponentName("com.example.second", "com.example.second.Main"), user, null);

    // The first app lies in cell (1, 2) and is stored.
    grid.addApp(first, 1, 2, true, false, null, null);
    // The grid's only child is the new icon. Its layout params hold the record that gets an id
    // once it is saved.
    WorkspaceElementData placed = ((IconGridLayout.LayoutParams) grid.getChildAt(0).getLayoutParams()).getItem();
    // Waiting for the id makes the first app's record exist before the drop, so the folder has to
    // replace a stored record.
    waitFor(() -> placed.id != null);

    // The second app is dragged from the drawer and dropped in the middle of that cell.
    AppIcon dragged = new AppIcon(main);
    dragged.bindModel(second);
    // (150, 250) is the middle of cell (1, 2) with 100 px cells: x 150 lies in column 1 (100 to
    // 200) and y 250 in row 2 (200 to 300).
    assertTrue(grid.onItemDropped(new DragStartCallback(dragged, dragged, 0f, 0f, null), 150f, 250f));

    // A single child: the first icon was replaced by the folder, and the dropped icon was not
    // added on its own.
    assertEquals(1, grid.getChildCount());
    AppFolder folder = (AppFolder) grid.getChildAt(0);
    IconGridLayout.LayoutParams lp = (IconGridLayout.LayoutParams) folder.getLayoutParams();
    assertEquals(1, lp.getCellX());
    assertEquals(2, lp.getCellY());
    // The app that was in the cell comes first, then the dropped one.
    assertEquals(Arrays.asList(first, second), folder.getApps());
    WorkspaceElementData record = folder.getFolderItem();
    assertEquals(Integer.valueOf(WorkspaceElementData.VIEW_TYPE_FOLDER), record.type);
    assertEquals(Integer.valueOf(PAGE), record.workspace);
    assertEquals(2, record.getSubItemCount());

    // Stored: the page holds the folder alone (the first app's own record is gone), and the
    // folder's records are the two apps.
    WorkspaceDao dao = ((NewsFeedApplication) main.getApplication()).getWorkspaceRepository().workspaceDao();
    // record.id is checked before findByParentId because the id is null until the folder is saved.
    // All three parts must hold in the same poll.
    waitFor(() -> read(() -> dao.findByWorkspaceId(PAGE)).size() == 1
        && record.id != null
        && read(() -> dao.findByParentId(record.id)).size() == 2);
    WorkspaceElementData stored = read(() -> dao.findByWorkspaceId(PAGE)).get(0);
    assertEquals(Integer.valueOf(WorkspaceElementData.VIEW_TYPE_FOLDER), stored.type);
    assertEquals(Integer.valueOf(1), stored.pos_x);
    assertEquals(Integer.valueOf(2), stored.pos_y);
    List<String> packages = new ArrayList<>();
    for (WorkspaceElementData child : read(() -> dao.findByParentId(stored.id))) {
      assertEquals(Integer.valueOf(WorkspaceElementData.VIEW_TYPE_SHORTCUT), child.type);
      packages.add(child.package_name);
    }
    // Sorted before comparing, so the test does not depend on the order in which the DAO returns
    // the children.
    packages.sort(null);
    assertEquals(Arrays.asList("com.example.first", "com.example.second"), packages);
  }
}
