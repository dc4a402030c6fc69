/*
 * Feeds StatusBarNotifications straight into a NotificationListener service and reads back the
 * NotificationRepository the application owns, while a BroadcastEventReceiver collects every
 * refresh broadcast into a list. Each post or removal is followed by idling the main looper, so
 * the store's update and its broadcasts have landed before the asserts run. actionsAndClear turns
 * the collected intents into action names, checks the key extra along the way and empties the
 * list, so each check sees only the broadcasts from the step before it.
 */
package hu.lorvaza.newsfeedlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import hu.lorvaza.newsfeedlauncher.notifications.NotificationKey;
import hu.lorvaza.newsfeedlauncher.notifications.NotificationListener;
import hu.lorvaza.newsfeedlauncher.notifications.NotificationRepository;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notification store keeps each app's current notifications as the listener service reports
 * them, and broadcasts each change with the app's key for its badge and for an open popup.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationStoreTest {
  private static final String MAIL = "com.example.mail";
  private final List<Intent> broadcasts = new ArrayList<>();
  private NewsFeedApplication application;
  private NotificationRepository store;
  private NotificationListener listener;
  /**
   * The mail app's key for the current user; the store is looked up by it and its broadcasts carry
   * it.
   */
  private NotificationKey mailKey;

  @Before public void setUp() {
    application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
    store = application.getNotificationRepository();
    listener = Robolectric.setupService(NotificationListener.class);
    mailKey = new NotificationKey(MAIL, Process.myUserHandle());
    // Registered for both refresh actions; every intent it receives is appended to broadcasts.
    new BroadcastEventReceiver(broadcasts::add).register(application, new String[] {
        "app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH", "app.BroadcastEvent.TYPE_NOTIFICATION_REFRESH"});
  }

  private StatusBarNotification post(int id, String title, boolean ongoing, long postTime) {
    Notification notification = new Notification.Builder(application, "channel")
        .setSmallIcon(android.R.drawable.ic_dialog_email)
        .setContentTitle(title)
        .setOngoing(ongoing)
        .build();
    // Package and op package are both MAIL, the tag is null, and uid and pid are 0. The id tells
    // the notifications apart, so reposting an id is an update, and postTime rises with each post
    // in these tests.
    StatusBarNotification sbn = new StatusBarNotification(
        MAIL, MAIL, id, null, 0, 0, notification, Process.myUserHandle(), null, postTime);
    listener.onNotificationPosted(sbn);
    shadowOf(Looper.getMainLooper()).idle();
    return sbn;
  }

  private List<String> actionsAndClear() {
    List<String> actions = new ArrayList<>();
    for (Intent intent : broadcasts) {
      actions.add(intent.getAction());
      if ("app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH".equals(intent.getAction())) {
        // Badge refreshes must carry the app's key as pkgUserKey; a missing extra reads as 0 and
        // fails the check.
        assertEquals(mailKey.hashCode(), intent.getIntExtra("pkgUserKey", 0));
      }
    }
    broadcasts.clear();
    return actions;
  }

  @Test public void postedNotificationsAreKeptPerAppNewestFirst() {
    post(1, "First mail", false, 1000);
    assertEquals(1, store.getNotifications().get(mailKey).getCount());
    assertTrue(actionsAndClear().contains("app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH"));

    post(2, "Second mail", false, 2000);
    assertEquals(2, store.getNotifications().get(mailKey).getCount());
    // getLatest is the newest post, here id 2 at time 2000.
    assertEquals("Second mail", store.getNotification(mailKey).getLatest().getTitle().toString());

    // An update of a posted notification replaces it and moves it to the front.
    post(1, "First mail, edited", false, 3000);
    assertEquals(2, store.getNotifications().get(mailKey).getCount());
    assertEquals("First mail, edited", store.getNotification(mailKey).getLatest().getTitle().toString());
    assertTrue(actionsAndClear().contains("app.BroadcastEvent.TYPE_NOTIFICATION_REFRESH"));
  }

  @Test public void ongoingNotificationsGetNoBadge() {
    post(1, "Playing", true, 1000);
    // An ongoing notification is not stored and sends no broadcast at all.
    assertNull(store.getNotification(mailKey));
    assertTrue(actionsAndClear().isEmpty());

    // A notification that becomes ongoing leaves the store.
    post(2, "Download", false, 2000);
    // Reposting id 2 as ongoing removes the one already stored, leaving the app with nothing.
    post(2, "Download", true, 3000);
    assertNull(store.getNotification(mailKey));
  }

  @Test public void removingTheLastNotificationClearsTheApp() {
    StatusBarNotification first = post(1, "First mail", false, 1000);
    StatusBarNotification second = post(2, "Second mail", false, 2000);
    actionsAndClear();

    listener.onNotificationRemoved(first);
    shadowOf(Looper.getMainLooper()).idle();
    // Of the two posts, one remains after the first is removed.
    assertEquals(1, store.getNotification(mailKey).getCount());
    assertTrue(actionsAndClear().contains("app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH"));

    // Removing what the store does not hold changes nothing and sends nothing.
    listener.onNotificationRemoved(first);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(actionsAndClear().isEmpty());

    // With the last one gone, the app's key is dropped entirely rather than kept with a count of
    // 0.
    listener.onNotificationRemoved(second);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(store.getNotification(mailKey));
    assertTrue(store.getNotifications().isEmpty());
    assertTrue(actionsAndClear().contains("app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH"));
  }
}
