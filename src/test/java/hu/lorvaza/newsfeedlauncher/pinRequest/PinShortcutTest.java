/*
 * Checks how Main places a pinned shortcut. With one app installed through the TestApps helpers,
 * every cell of desktop page 1 but the last is filled with that app. Main then gets a new intent
 * carrying a LauncherApps.PinItemRequest whose binder stub returns the shortcut and records the
 * call to accept(). Once accept() has been called, the new child must sit in the bottom-right
 * cell.
 */
package hu.lorvaza.newsfeedlauncher.pinRequest;

import static hu.lorvaza.newsfeedlauncher.TestApps.install;
import static hu.lorvaza.newsfeedlauncher.TestApps.page;
import static hu.lorvaza.newsfeedlauncher.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout;
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout;
import hu.lorvaza.newsfeedlauncher.models.AppModel;

/**
 * A shortcut pinned by an app, handed to Main as PinShortcutActivity does, takes the one free
 * cell of the current desktop page, and the request is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class PinShortcutTest {
  @Test public void pinnedShortcutTakesThePagesOneFreeCell() throws Exception {
    NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
    install(shadowOf(application.getPackageManager()), "org.example.mail", "Mail");
    ActivityController<Main> controller = Robolectric.buildActivity(Main.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
    DesktopLayout page = page(controller.get(), 1);
    // The app model is found by package name in the provider's list; it stays null if the install
    // did not register it.
    AppModel mail = null;
    for (AppModel app : application.getAppsProvider().getApps()) {
      if (app.getPackageName().equals("org.example.mail")) mail = app;
    }
    // Every cell but the bottom right one is taken.
    int columns = page.getColumnCount(), rows = page.getRowCount();
    // Fills cells row by row: index i goes to column i % columns and row i / columns. For a 4×5
    // grid, i runs from 0 to 18, and i = 18 lands at (2, 4), leaving only (3, 4) free.
    for (int i = 0; i < columns * rows - 1; i++) page.addApp(mail, i % columns, i / columns, true, false, null, null);

    ShortcutInfo shortcut = new ShortcutInfo.Builder(application, "compose").setShortLabel("Compose")
        .setActivity(mail.getComponentName()).build();
    boolean[] accepted = {false};
    // isValid answers true, accept() sets the flag and returns true, and getShortcutInfo hands out
    // the shortcut built above.
    LauncherApps.PinItemRequest request = new LauncherApps.PinItemRequest(new IPinItemRequest.Default() {
      @Override public boolean isValid() { return true; }
      @Override public boolean accept(Bundle options) { return accepted[0] = true; }
      @Override public ShortcutInfo getShortcutInfo() { return shortcut; }
    }, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT);
    // newIntent delivers the request to the running activity, as a later launch of Main would.
    controller.newIntent(new Intent(application, Main.class).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, request));
    // Waits until Main has accepted the request, which happens on the looper that waitFor drives.
    waitFor(() -> accepted[0]);

    // Exactly one child more than the columns*rows-1 cells filled, assuming the page was empty
    // before the loop.
    assertEquals(columns * rows, page.getChildCount());
    // The shortcut's view is the last child added, at index columns*rows-1.
    IconGridLayout.LayoutParams lp = (IconGridLayout.LayoutParams) page.getChildAt(columns * rows - 1).getLayoutParams();
    assertEquals(columns - 1, lp.getCellX());
    assertEquals(rows - 1, lp.getCellY());
  }
}
