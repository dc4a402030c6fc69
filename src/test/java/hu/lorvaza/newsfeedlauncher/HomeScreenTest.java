/*
 * Drives Main through Robolectric and checks how its home screen behaves when a user or the system
 * acts on it. The tests cover the pager's layout, the rebuild after a desktop-count change, paging
 * broadcasts, the first-run dialog, the Home key, wallpaper parallax and the double-tap lock. Each
 * test builds a fresh Main and idles the main looper after every action, so broadcasts, preference
 * listeners and posted work have run before the asserts read the pager, the settings or the
 * shadows. State written in one step, such as the desktop count in AppSettings or the first_run
 * preference, carries into the later steps of the same test.
 */
package hu.lorvaza.newsfeedlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;
import hu.lorvaza.newsfeedlauncher.settings.SettingsActivity;
import hu.lorvaza.newsfeedlauncher.workspace.HomeScreenWidgetSpaceFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's rules, through Main and MainScreenFragment as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
  private static MainScreenFragment home(ActivityController<Main> controller) {
    // Idling first runs whatever setup posted to the main looper, so the pager and its adapter are
    // in place when the fragment is read.
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get().getMainScreenFragment();
  }

  /** Page 0 is the news feed, pages 1..n the desktops, each told its position. */
  @Test public void pagesMapToTheNewsFeedAndTheDesktops() {
    MainScreenFragment home = home(Robolectric.buildActivity(Main.class).setup());
    DesktopPagerAdapter adapter = (DesktopPagerAdapter) home.getPager().getAdapter();
    // The page count is the desktop count plus one for the news page at 0; two desktops give three
    // pages.
    assertEquals(AppSettings.getInstance(RuntimeEnvironment.getApplication()).getDesktopCount() + 1, adapter.getCount());
    assertTrue(adapter.getItem(0) instanceof HomeNewsPageFragment);
    // The argument equals the pager position itself, so the desktop at page 2 is told 2 and
    // desktops are numbered like pages, from 1.
    HomeScreenWidgetSpaceFragment desktop = (HomeScreenWidgetSpaceFragment) adapter.getItem(2);
    assertEquals(2, desktop.requireArguments().getInt("position"));
  }

  /** A changed desktop count rebuilds the pager when the home screen resumes, on the first desktop. */
  @Test public void desktopCountChangeRebuildsThePagerOnResume() {
    ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    MainScreenFragment home = home(controller);
    // Stopping first means the count changes while the home screen is not resumed, and the pager
    // must keep its old 3 pages until it resumes.
    controller.pause().stop();
    AppSettings.getInstance(controller.get()).setDesktopCount(4);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, home.getPager().getAdapter().getCount());
    // Restart and resume bring the screen back, and the rebuild happens there: 4 desktops plus the
    // news page make 5 pages, shown on page 1, the first desktop.
    controller.restart().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(5, home.getPager().getAdapter().getCount());
    assertEquals(1, home.getPager().getCurrentItem());
  }

  /**
   * Paging right moves one desktop, and past the last adds one; paging left, by broadcast or by the
   * page indicator, moves one back.
   */
  @Test public void pagingBroadcastsMoveAndAddDesktops() {
    ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    MainScreenFragment home = home(controller);
    LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(controller.get());
    ViewPager pager = home.getPager();
    // From page 1 with two desktops, paging right moves to page 2 and adds no desktop.
    broadcasts.sendBroadcast(new Intent("app.BroadcastEvent.TYPE_PAGING_RIGHT"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, AppSettings.getInstance(controller.get()).getDesktopCount());
    assertEquals(2, pager.getCurrentItem());
    // Page 2 is now the last desktop, so paging right again adds a third one: count 3, 4 pages,
    // and the pager lands on page 3.
    broadcasts.sendBroadcast(new Intent("app.BroadcastEvent.TYPE_PAGING_RIGHT"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, AppSettings.getInstance(controller.get()).getDesktopCount());
    assertEquals(4, pager.getAdapter().getCount());
    assertEquals(3, pager.getCurrentItem());
    broadcasts.sendBroadcast(new Intent("app.BroadcastEvent.TYPE_PAGING_LEFT"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, pager.getCurrentItem());
    // The page indicator's dots are the pager's pages.
    assertTrue(home.getPageIndicator().moveToPreviousPage());
    assertEquals(1, pager.getCurrentItem());
  }

  /** The first-run dialog shows on the first start only. */
  @Test public void firstRunDialogShowsOnce() {
    home(Robolectric.buildActivity(Main.class).setup());
    // The first start both shows the AlertDialog and at once stores first_run as false; it is read
    // back with true as the default, so a key that was never written would fail.
    assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("first_run", true));
    ShadowDialog.getLatestDialog().dismiss();
    // The reset forgets the first activity's dialog, so a null latest dialog below means the
    // second Main showed none.
    ShadowDialog.reset();
    home(Robolectric.buildActivity(Main.class).setup());
    assertNull(ShadowDialog.getLatestDialog());
  }

  /** The Home key returns the pager to the default page. */
  @Test public void homeKeyReturnsToTheDefaultPage() {
    ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    MainScreenFragment home = home(controller);
    // Moves off the default page so that the return to it can be seen.
    home.getPager().setCurrentItem(0);
    // The Home key reaches the launcher as the system's close-dialogs broadcast with reason
    // "homekey", sent through the application context.
    controller.get().getApplicationContext().sendBroadcast(
        new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, home.getPager().getCurrentItem());
  }

  /** With parallax on, paging moves the wallpaper; with it off, the wallpaper stays. */
  @Test public void parallaxSettingDecidesWhetherTheWallpaperFollows() {
    ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    MainScreenFragment home = home(controller);
    LauncherWallpaperService wallpaper = ((NewsFeedApplication) controller.get().getApplication()).getWallpaperService();
    List<Float> offsets = new ArrayList<>();
    // The listener records each reported x offset; clearing the list right after registering
    // leaves only what the scroll below reports.
    wallpaper.addOffsetListener((x, y) -> offsets.add(x));
    offsets.clear();
    // Halfway from page 1 to page 2; with parallax at its starting setting the wallpaper must
    // report an offset.
    home.onPageScrolled(1, 0.5f, 100);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(offsets.isEmpty());

    // commit writes synchronously, and the idle lets the home screen react to the preference
    // change before the next scroll.
    PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("parallax_enabled", false).commit();
    shadowOf(Looper.getMainLooper()).idle();
    offsets.clear();
    // The same kind of scroll must now report nothing.
    home.onPageScrolled(1, 0.25f, 50);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(offsets.isEmpty());
    assertNotNull(home.getRootLayout());
  }

  /** The desktop settings' double-tap switch makes a double tap on a desktop page lock the screen. */
  @Test public void doubleTapLocksOnceTheSwitchIsOn() throws Exception {
    ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    // page waits until desktop page 1 has restored its items, so the taps reach a ready layout.
    DesktopLayout page = TestApps.page(controller.get(), 1);
    String lock = controller.get().getString(R.string.accessibility_enable_to_lock);
    // With the switch off at the start, a double tap shows no lock toast.
    doubleTap(page);
    assertFalse(ShadowToast.showedToast(lock));

    // The switch is reached as a user would reach it: the root settings screen's desktop entry
    // starts a second SettingsActivity, which is built from the started intent before its switch
    // is clicked.
    SettingsActivity root = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    ((PreferenceFragmentCompat) root.getSupportFragmentManager().findFragmentById(R.id.settings_container))
        .findPreference("desktop_open").performClick();
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
    ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container))
        .findPreference("double_tap_to_turn_off_the_screen").performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Without the launcher's accessibility service, a lock asks for it.
    doubleTap(page);
    assertTrue(ShadowToast.showedToast(lock));
  }

  /**
   * Two down/up pairs at (10, 10) in the view's own coordinates, all with the current uptime, so
   * the second tap follows the first with no delay; the events go to the view itself, not to its
   * window.
   */
  private static void doubleTap(View view) {
    for (int i = 0; i < 2; i++) {
      long now = SystemClock.uptimeMillis();
      view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }
  }
}
