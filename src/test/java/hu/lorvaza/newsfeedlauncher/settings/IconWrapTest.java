/*
 * Checks the per-app icon wrap screen. A mail app whose unbadged icon is a plain ColorDrawable is
 * installed with wrapping of non-adaptive icons switched on. After the drawer shows its icon,
 * IconWrapSettingsActivity is started directly, and the test checks that its row holds the label
 * and a seek bar at the default. One left key press must store a new wrap scale in the repository
 * and make the drawer replace the icon with one drawn differently.
 */
package hu.lorvaza.newsfeedlauncher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.TestApps;
import hu.lorvaza.newsfeedlauncher.TestViewModels;
import hu.lorvaza.newsfeedlauncher.appDrawer.AllAppsGrid;
import hu.lorvaza.newsfeedlauncher.settings.icon_wrap.IconWrapSettingsActivity;
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The per-app wrap screen lists a non-adaptive app; a new wrap scale is stored and its drawer icon drawn again. */
@RunWith(RobolectricTestRunner.class)
public class IconWrapTest {
  /**
   * Looks the icon up by label; it returns null until the drawer has bound it, and callers wait
   * for it to be non-null.
   */
  private static AppIcon mail(Main main) {
    AllAppsGrid grid = main.getMainScreenFragment().getAllAppsFragment().getView().findViewById(R.id.list);
    for (int i = 0; i < grid.getChildCount(); i++) {
      if ("Mail".contentEquals(((AppIcon) grid.getChildAt(i)).getText())) return (AppIcon) grid.getChildAt(i);
    }
    return null;
  }

  /**
   * Draws into a 96×96 ARGB bitmap so two drawables can be compared pixel by pixel with sameAs;
   * setBounds changes the drawable's own bounds.
   */
  private static Bitmap draw(Drawable icon) {
    Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
    icon.setBounds(0, 0, 96, 96);
    icon.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test public void wrapScaleIsStoredAndRedrawsTheIcon() throws Exception {
    NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
    // Reset before any activity is built, so this test's screens get the factory as reset.
    TestViewModels.resetFactory();
    TestApps.install(shadowOf(application.getPackageManager()), "org.example.mail", "Mail");
    shadowOf(application.getPackageManager()).setUnbadgedApplicationIcon("org.example.mail", new ColorDrawable(Color.RED)); // not adaptive
    // Committed synchronously before Main starts, so both values are read at startup.
    PreferenceManager.getDefaultSharedPreferences(application).edit()
        .putBoolean("first_run", false).putBoolean("wrap_non_adaptive_icons", true).commit();

    Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
    main.openAllApps();
    TestApps.waitFor(() -> mail(main) != null);
    // Kept by reference; the later wait compares by identity to see when a new drawable arrives.
    Drawable before = mail(main).getIcon();

    // No settings entry: the screen is started by its intent.
    IconWrapSettingsActivity screen = Robolectric.buildActivity(IconWrapSettingsActivity.class, new Intent(main, IconWrapSettingsActivity.class)).setup().get();
    RecyclerView list = screen.findViewById(R.id.list);
    // The list's rows appear asynchronously, so the test waits for the first one.
    TestApps.waitFor(() -> list.getChildCount() > 0);
    ViewGroup row = (ViewGroup) list.getChildAt(0);
    assertEquals("Mail", ((TextView) row.getChildAt(0)).getText().toString());
    // Each row holds the label as child 0 and the seek bar as child 1.
    SeekBar scale = (SeekBar) row.getChildAt(1);
    assertEquals(70, scale.getProgress()); // the default inset, 15% on each side
    // One left key press lowers the progress by the seek bar's key step; from 70, the stored scale
    // becomes 0.65, which is progress 65 read as a fraction of 100.
    scale.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));

    // Read right after the key press with no wait, under the key the repository uses: component
    // name followed by #0.
    assertEquals(0.65f, application.getIconWrapRepository().get("org.example.mail/org.example.mail.MainActivity#0").getWrapScale(), 0.001f);
    // Waits until the drawer holds a different drawable object than before.
    TestApps.waitFor(() -> mail(main) != null && mail(main).getIcon() != before);
    // Its pixels differ as well, so the icon was drawn again with the new scale, not merely
    // replaced by an equal image.
    assertFalse(draw(before).sameAs(draw(mail(main).getIcon())));
  }
}
