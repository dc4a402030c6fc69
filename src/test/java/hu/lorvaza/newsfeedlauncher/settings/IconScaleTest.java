/*
 * Checks that the icon settings screen changes what Main shows. With two apps installed and the
 * first-run flag cleared, Main opens the app drawer, and the Mail icon's size and text size are
 * recorded. The Icons screen is then reached from the settings root, as a user would, and two seek
 * bar dialogs are confirmed. The same icon view must then be resized and its label scaled. A dock
 * folder of both apps is created next, and after a colour swatch is picked, the folder icon's
 * background layer must carry that colour. settle() drives the main looper and real time together,
 * because the apps load off the main thread.
 */
package hu.lorvaza.newsfeedlauncher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.TestApps;
import hu.lorvaza.newsfeedlauncher.appDrawer.AllAppsGrid;
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData;
import hu.lorvaza.newsfeedlauncher.layouts.DockLayout;
import hu.lorvaza.newsfeedlauncher.models.AppModel;
import hu.lorvaza.newsfeedlauncher.workspace.AppFolder;
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The icon size and label size of the icon settings screen resize the app drawer's icons; the
 * folder background colour picked there colours the folders.
 */
@RunWith(RobolectricTestRunner.class)
public class IconScaleTest {
  /**
   * Twenty rounds of advancing the main looper clock by 50 ms and then sleeping 10 ms. That gives
   * about a second of looper time and 200 ms of wall time, so both delayed posts and the
   * background app loading can finish.
   */
  private static void settle() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10); // the apps load off the main thread
    }
  }

  /** Opens the seek bar dialog of [key] on the screen and confirms [value]. */
  private static void choose(PreferenceFragmentCompat screen, String key, int value) throws InterruptedException {
    // The click shows a dialog fragment tagged with the preference key, which is how it is found
    // after settle().
    screen.findPreference(key).performClick();
    settle();
    AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag(key)).getDialog();
    ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(value);
    // Clicking the positive button confirms the dialog; the values reach the icons, as the later
    // assertions show.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    settle();
  }

  @Test public void iconAndLabelScaleResizeTheDrawerIcons() throws Exception {
    android.app.Application application = RuntimeEnvironment.getApplication();
    ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
    // The mail app is registered by hand: a package, its activity and a MAIN/LAUNCHER intent
    // filter, so a launcher-activity query finds it.
    ApplicationInfo applicationInfo = new ApplicationInfo();
    applicationInfo.packageName = "org.example.mail";
    ActivityInfo activityInfo = new ActivityInfo();
    activityInfo.packageName = "org.example.mail";
    activityInfo.name = "org.example.mail.MainActivity";
    activityInfo.nonLocalizedLabel = "Mail";
    activityInfo.applicationInfo = applicationInfo;
    PackageInfo packageInfo = new PackageInfo();
    packageInfo.packageName = "org.example.mail";
    packageInfo.applicationInfo = applicationInfo;
    packageManager.installPackage(packageInfo);
    packageManager.addOrUpdateActivity(activityInfo);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    packageManager.addIntentFilterForActivity(new ComponentName("org.example.mail", activityInfo.name), filter);
    TestApps.install(packageManager, "org.example.maps", "Maps");
    // Committed synchronously before Main is built, so Main reads first_run as false.
    PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("first_run", false).commit();

    Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
    settle();
    main.openAllApps();
    settle();
    AllAppsGrid grid = main.getMainScreenFragment().getAllAppsFragment().getView().findViewById(R.id.list);
    AppIcon mail = null;
    for (int i = 0; i < grid.getChildCount(); i++) {
      if ("Mail".contentEquals(((AppIcon) grid.getChildAt(i)).getText())) mail = (AppIcon) grid.getChildAt(i);
    }
    // Baseline values taken before any setting changes; the same AppIcon object is checked again
    // afterwards.
    int size = mail.getIconSize();
    float textSize = mail.getTextSize();

    // Settings root → Icons, as the side drawer's settings button leads there.
    SettingsActivity root = Robolectric.buildActivity(SettingsActivity.class, new Intent(main, SettingsActivity.class)).setup().get();
    settle();
    // The root preference screen is the fragment in settings_container.
    PreferenceFragmentCompat rootScreen = (PreferenceFragmentCompat) root.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    assertTrue(rootScreen.findPreference("pref_icon_open").isVisible());
    rootScreen.findPreference("pref_icon_open").performClick();
    // The click starts another SettingsActivity; its intent is taken from the shadow and built
    // into a second activity that shows the Icons screen.
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
    settle();
    PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    // The progress values act as percentages: 150 makes the icon size size * 3 / 2 (48 becomes
    // 72), and 50 halves the text size (14 becomes 7).
    choose(screen, "app_setting_icon_scale", 150);
    choose(screen, "app_setting_icon_font_scale", 50);

    // The view found before the change is updated in place, so settings reach icons already on
    // screen.
    assertEquals(size * 3 / 2, mail.getIconSize());
    // The drawable's bounds follow the new size too, not only the value that getIconSize reports.
    assertEquals(size * 3 / 2, mail.getIcon().getBounds().width());
    assertEquals(textSize / 2, mail.getTextSize(), 0.01f);

    // A folder of both apps in the dock takes the colour picked (the first swatch, blue).
    DockLayout dock = main.getMainScreenFragment().getDock();
    // Pairs each app with element data of shortcut type, keeping only packages that start with
    // org.example., which here means mail and maps.
    List<Pair<AppModel, WorkspaceElementData>> apps = new ArrayList<>();
    for (AppModel app : ((NewsFeedApplication) application).getAppsProvider().getApps()) {
      WorkspaceElementData item = new WorkspaceElementData();
      item.type = WorkspaceElementData.VIEW_TYPE_SHORTCUT;
      item.package_name = app.getPackageName();
      item.activity_name = app.getComponentName().getClassName();
      if (item.package_name.startsWith("org.example.")) apps.add(new Pair<>(app, item));
    }
    // Creates the folder named Tools at cell (0, 0) of the dock.
    dock.addAppsFolder(apps, 0, 0, "Tools", false, false, null, null);
    // Waits until the second item has been given an id, which happens only after the folder's
    // items are stored.
    TestApps.waitFor(() -> apps.get(1).getSecond().id != null);
    screen.findPreference("pref_folder_icon_background").performClick();
    settle();
    AlertDialog picker = (AlertDialog) ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag("pref_folder_icon_background")).getDialog();
    ((RecyclerView) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0).findViewById(R.id.color_chooser_panel_view).performClick();
    settle();
    AppFolder folder = null;
    // Keeps the last AppFolder among the dock's children.
    for (int i = 0; i < dock.getChildCount(); i++) {
      if (dock.getChildAt(i) instanceof AppFolder) folder = (AppFolder) dock.getChildAt(i);
    }
    // The folder icon is a LayerDrawable whose layer 0 is a GradientDrawable; its default colour
    // must be the swatch picked.
    assertEquals(0xFF2196F3, ((GradientDrawable) ((LayerDrawable) folder.getIcon()).getDrawable(0)).getColor().getDefaultColor());
  }
}
