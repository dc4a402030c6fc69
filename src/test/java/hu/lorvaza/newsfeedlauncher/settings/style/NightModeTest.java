/*
 * Covers night mode end to end. A stored enable_night_mode is applied when the home activity
 * starts, and toggling the style screen's switch turns it off for the activity already running.
 * Accepting the dialog raised by auto_night_mode requests coarse location and leaves the setting
 * on. Each step idles the main looper so queued recreation and dialog work finish before checking.
 */
package hu.lorvaza.newsfeedlauncher.settings.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;
import hu.lorvaza.newsfeedlauncher.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The stored night mode is the app's from Main's start; the style screen's switch changes it for the
 * app. AppCompat keeps that mode in a static and recreates every activity it knows when it changes,
 * the other test classes' leftover ones too: this class runs in a sandbox of its own (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NightModeTest {
    /** The mode the other tests' activities get, so that none is recreated by a change. */
    @After
    public void resetNightMode() {
        // Runs after every test, passed or failed, because the default night mode is static and
        // would otherwise carry over in this sandbox.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void storedNightModeAppliesFromMainAndTheSwitchChangesIt() {
        // commit stores the flag before Main is built, so it is in place when Main starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_night_mode", true).commit();
        ActivityController<Main> main = Robolectric.buildActivity(Main.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        // Idles the main looper so a recreation queued by applying the mode has run before the
        // configuration is read.
        ShadowLooper.idleMainLooper();
        assertTrue(isNight(main.get()));
        assertTrue(NewsFeedApplication.isDarkTheme());

        // The PREF_FRAGMENT extra set to PREF_FRAGMENT_STYLE opens the style screen directly
        // instead of the root screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("PREF_FRAGMENT", "PREF_FRAGMENT_STYLE")).setup().get();
        PreferenceFragmentCompat style = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        ((SwitchPreference) style.findPreference("enable_night_mode")).performClick();
        // Work posted by the click, including Main's recreation, runs only once the looper is
        // idled.
        ShadowLooper.idleMainLooper();

        assertFalse(NewsFeedApplication.isDarkTheme());
        // Main, open behind the settings, is recreated in the new mode.
        assertFalse(isNight(main.get()));
    }

    /** OK in the location dialog asks for the permission and keeps auto night mode on. */
    @Test
    public void okInTheLocationDialogKeepsAutoNightModeOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("PREF_FRAGMENT", "PREF_FRAGMENT_STYLE")).setup().get();
        PreferenceFragmentCompat style = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        SwitchPreference autoNight = style.findPreference("auto_night_mode");
        // The click opens a dialog, which appears once the looper is idled and is then found as
        // the latest dialog.
        autoNight.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The activity's shadow records the last permission request; its first requested
        // permission must be coarse location.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(AppSettings.getInstance(settings).isAutoNightMode());
        assertTrue(autoNight.isChecked());
    }

    private static boolean isNight(Activity activity) {
        // Masks uiMode down to its night bits, which equal UI_MODE_NIGHT_YES only in night mode.
        // The other bits describe the UI type.
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
