/*
 * Follows a dock folder through one test. Three packages are installed, Main starts, and once the
 * dock reports it has restored its items, a folder named Tools is added from records built by
 * record(). The popup is opened by a click and the decor view is drawn into a bitmap. Icons are
 * reordered once by calling moveView and once through touch and DragEvents. The folder is renamed
 * and closed with back, and the test waits for the rename in the database. Notifications drive the
 * folder's badge count, and a final recreate checks the stored order. The main looper is idled
 * after each step because the UI reacts in posted work.
 */
package hu.lorvaza.newsfeedlauncher.workspace;

import static hu.lorvaza.newsfeedlauncher.TestApps.drag;
import static hu.lorvaza.newsfeedlauncher.TestApps.install;
import static hu.lorvaza.newsfeedlauncher.TestApps.touch;
import static hu.lorvaza.newsfeedlauncher.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import hu.lorvaza.newsfeedlauncher.MainScreenFragment;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.notifications.NotificationListener;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData;
import hu.lorvaza.newsfeedlauncher.layouts.DockLayout;
import hu.lorvaza.newsfeedlauncher.models.AppModel;
import hu.lorvaza.newsfeedlauncher.persistence.dao.WorkspaceDao;
import kotlin.Pair;

/**
 * A tap on a folder in the dock opens its popup over the home screen listing the folder's apps;
 * a name typed there is kept in the WorkspaceRepository when the popup closes. Its badge follows
 * the notifications of its apps. An app dragged to the place after the last one becomes the last
 * app, and stays so after Main is recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderPopUpTest {
  /** Room refuses queries on the main thread, so the test reads the database on another one. */
  private final ExecutorService reader = Executors.newSingleThreadExecutor();

  /**
   * Runs a DAO query on the worker and blocks for its result. A failure in the query arrives as an
   * ExecutionException.
   */
  private <T> T read(Callable<T> query) throws Exception {
    return reader.submit(query).get();
  }

  /**
   * Only the type and the app's package and activity are filled in. The folder's saving supplies
   * the rest.
   */
  private static WorkspaceElementData record(AppModel app) {
    WorkspaceElementData item = new WorkspaceElementData();
    item.type = WorkspaceElementData.VIEW_TYPE_SHORTCUT;
    item.package_name = app.getComponentName().getPackageName();
    item.activity_name = app.getComponentName().getClassName();
    return item;
  }

  @Test public void tapOpensThePopUpAndARenameIsKept() throws Exception {
    NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
    ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
    install(packageManager, "org.example.abacus", "Abacus");
    install(packageManager, "org.example.cello", "Cello");
    install(packageManager, "org.example.zebra", "Zebra Notes");

    ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    Main main = controller.get();
    shadowOf(Looper.getMainLooper()).idle();
    MainScreenFragment home = main.getMainScreenFragment();
    DockLayout dock = home.getDock();
    // The dock shows its stored items first; the folder is placed after that.
    waitFor(dock::getRestored);

    List<Pair<AppModel, WorkspaceElementData>> apps = new ArrayList<>();
    // Only the org.example apps are taken, in the order getApps gives them. Index 0 and 1 are
    // later expected as the popup's first two icons.
    for (AppModel app : application.getAppsProvider().getApps()) {
      if (app.getPackageName().startsWith("org.example.")) {
        apps.add(new Pair<>(app, record(app)));
      }
    }
    // One entry per installed package, so the folder holds exactly the three test apps.
    assertEquals(3, apps.size());
    dock.addAppsFolder(apps, 0, 0, "Tools", false, false, null, null);
    AppFolder folder = null;
    // The last AppFolder among the dock's children is taken. Other children may come from
    // restoring.
    for (int i = 0; i < dock.getChildCount(); i++) {
      if (dock.getChildAt(i) instanceof AppFolder) folder = (AppFolder) dock.getChildAt(i);
    }
    WorkspaceElementData folderRecord = folder.getFolderItem();
    // The folder's record must be stored before the popup opens, because the rename check finds it
    // by this id.
    waitFor(() -> folderRecord.id != null);

    assertNull(home.getRootLayout().findViewById(R.id.folder_holder));
    folder.performClick();
    View found = home.getRootLayout().findViewById(R.id.folder_holder);
    assertTrue(found instanceof FolderPopUp);
    FolderPopUp popUp = (FolderPopUp) found;
    assertEquals("Tools", popUp.getFolderName().getText().toString());
    assertEquals(3, popUp.getGrid().getChildCount());
    // The popup keeps the folder's app order.
    assertEquals(apps.get(0).getFirst(), ((AppIcon) popUp.getGrid().getChildAt(0)).getAppModel());
    assertEquals(apps.get(1).getFirst(), ((AppIcon) popUp.getGrid().getChildAt(1)).getAppModel());

    // The screen with the folder open draws in software, the popup's blurred background included.
    shadowOf(Looper.getMainLooper()).idle();
    View decor = main.getWindow().getDecorView();
    // Drawing into an ARGB_8888 bitmap of the decor's size forces a full software draw. The check
    // is only that nothing throws.
    decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));

    // The first app dragged over the last slot moves there.
    View first = popUp.getGrid().getChildAt(0);
    int[] last = new int[2], origin = new int[2];
    popUp.getGrid().getChildAt(1).getLocationOnScreen(last);
    popUp.getLocationOnScreen(origin);
    // moveView takes a position relative to the popup, so the popup's screen position is
    // subtracted. For example, the icon at (300, 500) and the popup at (100, 400) give (200, 100).
    popUp.moveView(first, last[0] - origin[0], last[1] - origin[1]);
    assertEquals(first, popUp.getGrid().getChildAt(1));

    // The app now first (Cello) is long pressed and dragged a little right of the last one, to the
    // empty place after it.
    View cello = popUp.getGrid().getChildAt(0);
    // Window coordinates here, since the DragEvents below are dispatched to the decor view in
    // window coordinates.
    popUp.getGrid().getChildAt(2).getLocationInWindow(last);
    touch(cello, MotionEvent.ACTION_DOWN, 0, 0);
    // A second of idling lets the long press fire and start the drag before the DragEvents arrive.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Two thirds of an icon's width right of the third icon's left edge is past that icon's
    // middle. For example, with 90 px icons and the third at x 300, afterX is 360.
    float afterX = last[0] + cello.getWidth() * 2 / 3f, afterY = last[1];
    drag(decor, DragEvent.ACTION_DRAG_STARTED, 0, 0);
    drag(decor, DragEvent.ACTION_DRAG_LOCATION, afterX, afterY);
    // The drop repeats the last location, and ACTION_DRAG_ENDED then finishes the drag as Android
    // does after a drop.
    drag(decor, DragEvent.ACTION_DROP, afterX, afterY);
    drag(decor, DragEvent.ACTION_DRAG_ENDED, afterX, afterY);
    assertEquals(cello, popUp.getGrid().getChildAt(2));

    // Renamed, then closed by the back key.
    popUp.getFolderName().setText("Work");
    // The back key closes the popup. The folder's text is checked only afterwards, as the name is
    // taken over when the popup closes.
    main.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(home.getRootLayout().findViewById(R.id.folder_holder));
    assertEquals("Work", folder.getText().toString());

    WorkspaceDao dao = application.getWorkspaceRepository().workspaceDao();
    // The dock's records are on workspace 0. The poll ends once the folder's own record carries
    // the new name.
    waitFor(() -> {
      for (WorkspaceElementData stored : read(() -> dao.findByWorkspaceId(0))) {
        if (stored.id.equals(folderRecord.id) && "Work".equals(stored.name)) return true;
      }
      return false;
    });
    // The rename leaves the children as they were: all three still point at the folder.
    assertEquals(3, read(() -> dao.findByParentId(folderRecord.id)).size());

    // A notification of one of its apps shows on the folder's badge; its removal clears it.
    NotificationListener listener = Robolectric.setupService(NotificationListener.class);
    Notification notification = new Notification.Builder(application, "channel")
        .setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle("Note").build();
    // Posted under org.example.zebra, one of the folder's apps, which is what ties it to this
    // folder's count.
    StatusBarNotification sbn = new StatusBarNotification("org.example.zebra", "org.example.zebra", 1, null,
        0, 0, notification, Process.myUserHandle(), null, 1000);
    listener.onNotificationPosted(sbn);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, folder.getNotificationCount());
    listener.onNotificationRemoved(sbn);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, folder.getNotificationCount());

    // Turning the notification dots off (what the icon settings' switch does) clears it too.
    listener.onNotificationPosted(sbn);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, folder.getNotificationCount());
    // A static switch taking the application. With it off, the notification still posted no longer
    // counts on the badge.
    NotificationListener.setEnabled(application, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, folder.getNotificationCount());

    // The order kept: Abacus, Zebra Notes, Cello.
    controller.recreate();
    DockLayout recreated = controller.get().getMainScreenFragment().getDock();
    // The new dock restores its items asynchronously too, so it is awaited the same way.
    waitFor(recreated::getRestored);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < recreated.getChildCount(); i++) {
      if (recreated.getChildAt(i) instanceof AppFolder) {
        for (AppModel app : ((AppFolder) recreated.getChildAt(i)).getApps()) names.add(app.getPackageName());
      }
    }
    assertEquals(List.of("org.example.abacus", "org.example.zebra", "org.example.cello"), names);
  }
}
