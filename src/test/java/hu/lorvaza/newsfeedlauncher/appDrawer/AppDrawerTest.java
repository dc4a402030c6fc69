/*
 * Drives the real Main activity, started as a home screen under Robolectric, to check the app
 * drawer end to end. Before each test, setUp resets the view model factory, installs one fake Mail
 * app and sets the first_run preference to false. start then builds Main and lets it settle, and
 * tests touch fragments only after that. settle runs the main looper in 50 ms steps with short
 * real sleeps, so animations and the off-thread app load can both finish. find walks the view tree
 * depth first for the first view of a given type.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer;

import static hu.lorvaza.newsfeedlauncher.TestApps.install;
import static hu.lorvaza.newsfeedlauncher.TestApps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.preference.PreferenceManager;
import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.MainScreenFragment;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.AllAppsButton;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/** The app drawer as a user meets it from Main: opened from the dock, launching apps, closed by a swipe down, the locked hidden pane and its edit list. */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerTest {
    private NewsFeedApplication application;
    private Main main;
    private MainScreenFragment home;

    /** Runs the main looper (animations, pane settling) and gives the apps' background load time. */
    private static void settle(View pane) {
        // Forty rounds of 50 ms looper time and 10 ms sleep: two seconds of simulated time and at
        // least 0.4 s of wall time for background threads.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // computeScroll advances a scroller-driven pane and is normally called while drawing,
            // so calling it here moves a sliding pane toward its target.
            if (pane != null) pane.computeScroll();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Pre-order: the view itself is tested before its children, the first match in child order
     * wins, and null means no view of that type exists below.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        // Called first in every setUp, before Main is built, so the factory the activity uses is
        // reset for each test.
        hu.lorvaza.newsfeedlauncher.TestViewModels.resetFactory();
        application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        install(shadowOf(application.getPackageManager()), "org.example.mail", "Mail");
        // commit, unlike apply, writes the preference synchronously, so the value is stored before
        // start builds Main.
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("first_run", false).commit();
    }

    /**
     * Starts Main with a MAIN/HOME intent, the way a launcher is started; home is read only after
     * settle so the fragment is in place.
     */
    private void start() {
        main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle(null);
        home = main.getMainScreenFragment();
    }

    @Test
    public void dockButtonOpensTheDrawerWhoseAppsLaunchOrToastTheFailure() {
        start();
        // The button is searched for inside the dock view rather than by id, so its position
        // within the dock does not matter.
        find(home.getView().findViewById(R.id.dock), AllAppsButton.class).performClick();
        settle(null);
        assertTrue(main.allAppsOpen);

        AllAppsGrid grid = home.getAllAppsFragment().getView().findViewById(R.id.list);
        AppIcon mail = null;
        // Every grid child is cast to AppIcon, so the grid must hold only app icons; the last one
        // labelled Mail is kept.
        for (int i = 0; i < grid.getChildCount(); i++) {
            AppIcon icon = (AppIcon) grid.getChildAt(i);
            if ("Mail".contentEquals(icon.getText())) mail = icon;
        }
        assertNotNull(mail);
        assertNotNull(mail.getIcon());
        mail.performClick();
        // The launch is checked through the intent Main recorded as started; no activity actually
        // runs.
        assertEquals(new ComponentName("org.example.mail", "org.example.mail.MainActivity"),
            shadowOf(main).getNextStartedActivity().getComponent());

        // The app is gone when it is tapped: the drawer tells the user instead of crashing.
        shadowOf(application).checkActivities(true);
        // With checkActivities on, Robolectric throws when an intent resolves to no activity, so
        // removing the package makes the next tap fail the way a real launch would.
        shadowOf(application.getPackageManager()).removePackage("org.example.mail");
        mail.performClick();
        assertEquals(application.getString(R.string.cant_start_application), ShadowToast.getTextOfLatestToast());

        // With no app hidden, a swipe down on the list at its top closes the drawer.
        touch(grid, MotionEvent.ACTION_DOWN, 0, 0);
        // The moves go 100 and then 300 pixels down from the corner, far past the usual touch
        // slop; the UP at 0,0 ends the gesture.
        touch(grid, MotionEvent.ACTION_MOVE, 0, 100);
        touch(grid, MotionEvent.ACTION_MOVE, 0, 300);
        touch(grid, MotionEvent.ACTION_UP, 0, 0);
        settle(null);
        assertFalse(main.allAppsOpen);
    }

    @Test
    public void protectedHiddenPaneAsksForTheBiometricPromptWhenOpened() {
        // Protection is switched on before start, so it is already set when Main builds the hidden
        // pane.
        AppSettings.getInstance(application).setHiddenAppsProtected(true);
        start();
        // The hidden pane is the second pane of the sliding layout, so opening the drawer alone
        // leaves it locked.
        main.openAllApps();
        AppListSlidingPaneLayout pane = home.getView().findViewById(R.id.allAppListSlidingPane);
        AllApps hiddenPane = home.getHiddenAppsFragment().getView().findViewById(R.id.hidden_layout);
        // The pane is passed to settle so computeScroll moves it while time advances.
        settle(pane);
        assertTrue(hiddenPane.getLocked());

        pane.openPane();
        settle(pane);
        // Opening the pane shows a biometric prompt but does not unlock it; only the successful
        // authentication that follows does.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertTrue(hiddenPane.getLocked());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle(pane);
        assertFalse(hiddenPane.getLocked());

        // The edit list shows every app, the hidden ones dimmed: a tap hides Mail.
        hiddenPane.findViewById(R.id.button_edit).performClick();
        settle(pane);
        AllAppsGrid list = hiddenPane.findViewById(R.id.list);
        // The first child is taken to be Mail, the only installed fake app; the tap hides it, and
        // the list dims it to 0.4 alpha instead of removing it, with 0.01 tolerance for float
        // rounding.
        list.getChildAt(0).performClick();
        settle(pane);
        assertEquals(0.4f, list.getChildAt(0).getAlpha(), 0.01f);

        // Closed, it locks again.
        pane.closePane();
        settle(pane);
        assertTrue(hiddenPane.getLocked());
    }
}
