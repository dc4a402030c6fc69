/*
 * Checks the app popup in Main under Robolectric, using a LauncherApps shadow that records
 * shortcut starts in a static list instead of launching them. The single test publishes one
 * dynamic shortcut for a fake Mail app, opens the drawer, waits for Mail's icon, long presses it
 * and inspects the popup. It then posts notifications through NotificationListener while the popup
 * is open and taps the shortcut. Finally it places a copy of the icon on a desktop page, where a
 * long press opens the popup and a move closes it and starts a drag. find restricts AppIcon
 * matches to Mail's icon, so other apps in the tree are skipped.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer;

import static hu.lorvaza.newsfeedlauncher.TestApps.install;
import static hu.lorvaza.newsfeedlauncher.TestApps.page;
import static hu.lorvaza.newsfeedlauncher.TestApps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout;
import hu.lorvaza.newsfeedlauncher.layouts.QuickShortCutContainer;
import hu.lorvaza.newsfeedlauncher.notifications.NotificationListener;
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon;
import hu.lorvaza.newsfeedlauncher.workspace.AppShortCutListItem;

/**
 * A long press on an app in the app drawer opens its popup with the app's shortcuts; a tap on a
 * shortcut starts it through LauncherApps. On a desktop page a long press opens it too, and a
 * move then drags the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppPopUpTest.RecordingLauncherApps.class)
public class AppPopUpTest {
  private static final String MAIL = "org.example.mail";
  /**
   * Static because Robolectric, not the test, creates the shadow that fills it; nothing here
   * clears it, so it holds every start made since the class loaded.
   */
  private static final List<String> started = new ArrayList<>();

  /** Robolectric's LauncherApps cannot start shortcuts; this one records the request. */
  @Implements(LauncherApps.class)
  public static class RecordingLauncherApps extends ShadowLauncherApps {
    /**
     * Replaces the shadow's startShortcut so a tap ends in a package/id entry such as
     * org.example.mail/compose.
     */
    @Implementation
    protected void startShortcut(String packageName, String id, Rect bounds, Bundle options, UserHandle user) {
      started.add(packageName + "/" + id);
    }
  }

  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      // && binds tighter than ||, so this reads: not an AppIcon, or an AppIcon that has a model
      // for MAIL; getAppModel is called only after getHasAppModel returned true.
      if (!(view instanceof AppIcon) || ((AppIcon) view).getHasAppModel()
          && MAIL.equals(((AppIcon) view).getAppModel().getPackageName())) {
        return type.cast(view);
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test public void longPressOpensThePopUpAndATapStartsTheShortcut() throws Exception {
    NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
    install(shadowOf(application.getPackageManager()), MAIL, "Mail");
    // Shadow.extract returns the registered shadow, which under this class's Config is
    // RecordingLauncherApps; it is used through its ShadowLauncherApps type.
    ShadowLauncherApps launcherApps = Shadow.extract(application.getSystemService(Context.LAUNCHER_APPS_SERVICE));
    // Grants the shortcut host permission that a launcher needs to query another app's shortcuts.
    launcherApps.setHasShortcutHostPermission(true);
    // A shortcut that the mail app published.
    Context mailContext = new ContextWrapper(application) {
      @Override public String getPackageName() {
        return MAIL;
      }
    };
    // The shortcut targets Mail's MainActivity with a send intent; only its id, compose, and its
    // label, Compose, are checked below.
    launcherApps.addDynamicShortcut(new ShortcutInfo.Builder(mailContext, "compose")
        .setShortLabel("Compose")
        .setActivity(new ComponentName(MAIL, MAIL + ".MainActivity"))
        .setIntent(new Intent(Intent.ACTION_SEND))
        .build());

    Main main = Robolectric.buildActivity(Main.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
    main.openAllApps();
    View root = main.getWindow().getDecorView();
    // The drawer loads the apps off the main thread.
    AppIcon icon = null;
    // Polls for up to five seconds of wall time: each round sleeps 20 ms for the background load,
    // runs 100 ms of looper time, then searches the whole window.
    for (long end = System.currentTimeMillis() + 5000; icon == null && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      icon = find(root, AppIcon.class);
    }
    assertNotNull("the drawer shows the app", icon);

    // performLongClick returns true only when a listener consumed the press, so this also checks
    // that the icon handles it.
    assertTrue(icon.performLongClick());
    // Runs whatever the long press posted before the popup is searched for.
    shadowOf(Looper.getMainLooper()).idle();
    QuickShortCutContainer popUp = find(root, QuickShortCutContainer.class);
    assertNotNull("the popup is open", popUp);
    assertEquals(2, popUp.getStaticShortcuts().getChildCount()); // the shortcut, then "Edit icon"
    AppShortCutListItem shortcut = (AppShortCutListItem) popUp.getStaticShortcuts().getChildAt(0);
    assertEquals("Compose", shortcut.getText().toString());

    // A notification that comes after the app's last one went shows in the open popup.
    NotificationListener listener = Robolectric.setupService(NotificationListener.class);
    // One builder is reused, so each build takes the title set just before it.
    Notification.Builder builder = new Notification.Builder(application, "channel").setSmallIcon(android.R.drawable.ic_dialog_email);
    // Both notifications share Mail's package and user, with ids 1 and 2; the last argument is the
    // post time, 1000 and then 2000.
    StatusBarNotification first = new StatusBarNotification(MAIL, MAIL, 1, null, 0, 0,
        builder.setContentTitle("First").build(), Process.myUserHandle(), null, 1000);
    listener.onNotificationPosted(first);
    shadowOf(Looper.getMainLooper()).idle();
    listener.onNotificationRemoved(first);
    // A second of looper time passes between the removal and the new post, so any work the removal
    // scheduled runs first.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    listener.onNotificationPosted(new StatusBarNotification(MAIL, MAIL, 2, null, 0, 0,
        builder.setContentTitle("Second").build(), Process.myUserHandle(), null, 2000));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    // A delta of 0 requires full opacity, and together with a positive height it shows the
    // notification views came back rather than staying faded or collapsed.
    assertEquals(1f, popUp.getNotificationItemView().getAlpha(), 0f);
    assertEquals(1f, popUp.getIconPopUpNotificationView().getAlpha(), 0f);
    assertTrue(popUp.getIconPopUpNotificationView().getHeight() > 0);

    // 300 ms of looper time lets posted work from the tap run before the recorded starts are read.
    shortcut.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(List.of(MAIL + "/compose"), started);

    // On the desktop (the drawer closed), a touch on the app also closes the drawer's popup.
    main.getMainScreenFragment().getRootLayout().animateToClosed(false);
    DesktopLayout page = page(main, 1);
    // Cell 0,0 on page 1; the icon is read back as the page's child 0 after a second of looper
    // time.
    page.addApp(icon.getAppModel(), 0, 0, true, false, null, null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    AppIcon desktopIcon = (AppIcon) page.getChildAt(0);
    // Only ACTION_DOWN is sent, then a second of looper time, so the popup opens from the
    // long-press timeout rather than from a performLongClick call.
    touch(desktopIcon, MotionEvent.ACTION_DOWN, 0, 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    popUp = (QuickShortCutContainer) root.findViewById(R.id.popUp);
    assertNotNull("the desktop app's popup is open", popUp);
    assertEquals(2, popUp.getStaticShortcuts().getChildCount());
    // A 60 px move to the right while the finger is still down closes the popup and starts a drag
    // that hides the original icon.
    touch(desktopIcon, MotionEvent.ACTION_MOVE, 60, 0);
    assertNull(root.findViewById(R.id.popUp));
    assertEquals(View.INVISIBLE, desktopIcon.getVisibility()); // dragged
  }
}
