/*
 * Robolectric tests of the settings screen. The first starts the activity with no extras, checks
 * that the root preference fragment is shown, then writes a preference straight into the default
 * shared preferences and checks that a local broadcast names the changed key and that AppSettings
 * reads back the new value. The second opens the calendar screen through the PREF_FRAGMENT extra,
 * clicks the calendar switch without permission, then grants the permission and checks that the
 * switch, AppSettings and the calendar controller all report it enabled.
 */
package hu.lorvaza.newsfeedlauncher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.settings.calendar.CalendarPreferenceFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  @Test public void opensTheRootScreenAndBroadcastsAChangedSetting() {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    assertTrue(shown instanceof MainPreferenceFragment);
    assertNotNull(((MainPreferenceFragment) shown).findPreference("pref_style_open"));

    final List<String> changed = new ArrayList<>();
    LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        changed.add(intent.getStringExtra("setting"));
      }
    }, new IntentFilter("app.BroadcastEvent.TYPE_SETTING_CHANGED"));

    // The AppSettings instance is obtained before the write, so it already exists when the change
    // is applied.
    AppSettings.getInstance(activity);
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_desktop_num", "3").apply();
    // The write is applied and the local broadcast delivered on the main looper, so the looper is
    // idled before anything is asserted.
    ShadowLooper.idleMainLooper();

    assertTrue(changed.contains("pref_desktop_num"));
    // The value is stored as the string "3" and read back as the integer 3.
    assertEquals(3, AppSettings.getInstance(activity).getDesktopCount());
  }

  /** Without calendar access the switch asks for it; once granted, the calendar is on. */
  @Test public void calendarSwitchTurnsOnOnceThePermissionIsGranted() {
    NewsFeedApplication app = (NewsFeedApplication) RuntimeEnvironment.getApplication();
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
        new Intent().putExtra("PREF_FRAGMENT", "PREF_FRAGMENT_CALENDAR")).setup().get();
    CalendarPreferenceFragment calendar = (CalendarPreferenceFragment)
        activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    SwitchPreference enable = calendar.findPreference("pref_enable_calendar");
    enable.performClick();
    // Without READ_CALENDAR the click leaves the switch off and the controller disabled.
    assertFalse(enable.isChecked());
    assertFalse(app.calendarController().getCalendarEnabled().getValue());

    // The permission is granted on the shadow first, then the result callback is called by hand
    // with request code 1892 and a granted result.
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
    calendar.onRequestPermissionsResult(1892, new String[] {Manifest.permission.READ_CALENDAR},
        new int[] {PackageManager.PERMISSION_GRANTED});
    ShadowLooper.idleMainLooper();
    assertTrue(enable.isChecked());
    assertTrue(AppSettings.getInstance(activity).isCalendarEnabled());
    assertTrue(app.calendarController().getCalendarEnabled().getValue());
  }
}
