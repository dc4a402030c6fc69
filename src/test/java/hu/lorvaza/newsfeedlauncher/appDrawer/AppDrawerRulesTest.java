/*
 * Checks, under Robolectric, how the app drawer orders and filters apps. setUp installs three fake
 * apps and denies usage access before every test. One test calls the static helpers of
 * LauncherAppsProvider and AllAppsViewModel directly. The other drives AllAppsViewModel and
 * HiddenAllAppsViewModel through their background loads. The helpers work together: labels keeps
 * only the fake apps so apps from other packages cannot change the expected lists, app looks one
 * up by label, and await polls a view model until a new success is posted.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer;

import static hu.lorvaza.newsfeedlauncher.TestApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import hu.lorvaza.newsfeedlauncher.LauncherAppsProvider;
import hu.lorvaza.newsfeedlauncher.LoadState;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.models.AppModel;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;

/**
 * The app drawer's rules: sorting by name, by usage only with usage access (most used first, the
 * rest by name), and the hidden apps filter of the main pane and of the hidden apps pane.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerRulesTest {
    /**
     * Both are set again in setUp before every test; provider is the application's own apps
     * provider, so the hidden flags the tests set go to the instance the application hands out.
     */
    private NewsFeedApplication application;
    private LauncherAppsProvider provider;

    /**
     * Keeps list order and drops every app whose package lies outside org.example., so the
     * assertions compare only the three apps installed in setUp; for example [Bank, an app from
     * another package, Mail] gives [Bank, Mail].
     */
    private static List<String> labels(List<AppModel> apps) {
        List<String> labels = new ArrayList<>();
        for (AppModel app : apps) {
            if (app.getPackageName().startsWith("org.example.")) labels.add(app.getLabel());
        }
        return labels;
    }

    /**
     * Searches the provider's current list by exact label and fails with an AssertionError instead
     * of returning null, so a missing install shows up at the lookup and not as a
     * NullPointerException later.
     */
    private AppModel app(String label) {
        for (AppModel app : provider.getApps()) {
            if (app.getLabel().equals(label)) return app;
        }
        throw new AssertionError(label + " is not installed");
    }

    /** Runs the view model's background load and returns what it posts after [previous]. */
    private static AppDrawerState await(AllAppsViewModel viewModel, LoadState<AppDrawerState> previous) throws InterruptedException {
        // Polls up to 200 times, sleeping 10 ms after each round, so it gives up after about two
        // seconds plus looper work.
        for (int i = 0; i < 200; i++) {
            // Idles the main looper first so work posted to it, such as a delivered result, runs
            // before the state is read.
            shadowOf(Looper.getMainLooper()).idle();
            LoadState<AppDrawerState> state = viewModel.getState().getValue();
            // Compares with previous by identity: a state the caller captured before a reload is
            // skipped even if it is a Success, while a null previous accepts the first Success.
            if (state instanceof LoadState.Success && state != previous) return ((LoadState.Success<AppDrawerState>) state).getData();
            Thread.sleep(10);
        }
        throw new AssertionError("The apps did not load");
    }

    @Before
    public void setUp() {
        application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        provider = application.getAppsProvider();
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        // Installed out of name order (Mail, Bank, Camera), so the first assertion shows the
        // provider sorts by label rather than keeping install order.
        install(packageManager, "org.example.mail", "Mail");
        install(packageManager, "org.example.bank", "Bank");
        install(packageManager, "org.example.camera", "Camera");
        // The user has not granted usage access.
        shadowOf((AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), application.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    @Test
    public void sortsByNameAndByUsageOnlyWithUsageAccess() {
        assertEquals(List.of("Bank", "Camera", "Mail"), labels(provider.getApps()));

        // sortMode keeps a usage request only when its second argument, usage access, is true; a
        // usage request without access and any name request both give SORT_BY_NAME.
        assertEquals(AllAppsViewModel.SORT_BY_USAGE, AllAppsViewModel.sortMode(AllAppsViewModel.SORT_BY_USAGE, true));
        assertEquals(AllAppsViewModel.SORT_BY_NAME, AllAppsViewModel.sortMode(AllAppsViewModel.SORT_BY_USAGE, false));
        assertEquals(AllAppsViewModel.SORT_BY_NAME, AllAppsViewModel.sortMode(AllAppsViewModel.SORT_BY_NAME, true));
        // Confirms that the AppOps mode set in setUp is what hasUsageAccess sees; the view model
        // test relies on this fallback.
        assertFalse(LauncherAppsProvider.hasUsageAccess(application));

        // Usage is keyed by package name, and Bank is left out of the map on purpose.
        Map<String, Long> usage = new HashMap<>();
        usage.put("org.example.mail", 60_000L);
        usage.put("org.example.camera", 5_000L);
        // Mail is used most, then Camera; Bank, never used, comes last.
        assertEquals(List.of("Mail", "Camera", "Bank"), labels(LauncherAppsProvider.sortByUsage(provider.getApps(), usage)));
        // Bank now ties Camera at 5 000 while Mail stays first at 60 000.
        usage.put("org.example.bank", 5_000L);
        // Equal use keeps the order by name.
        assertEquals(List.of("Mail", "Bank", "Camera"), labels(LauncherAppsProvider.sortByUsage(provider.getApps(), usage)));
    }

    @Test
    public void hiddenAppsLeaveTheMainPaneForTheHiddenPane() throws InterruptedException {
        // Stores usage as the preferred order, so the later getMode assertion shows the fallback
        // rather than a stored name setting.
        AppSettings.getInstance(application).setAllAppsSortOrder(AllAppsViewModel.SORT_BY_USAGE);
        // Camera is hidden before any view model exists, so both panes must reflect it on their
        // first load.
        provider.setHidden(app("Camera"), true);
        assertTrue(provider.isHidden(app("Camera")));

        List<AppModel> apps = provider.getApps();
        // The third argument picks the pane: false keeps the visible apps, true keeps only the
        // hidden ones, and null keeps all of them in name order.
        assertEquals(List.of("Bank", "Mail"), labels(AllAppsViewModel.filterApps(apps, provider::isHidden, false)));
        assertEquals(List.of("Camera"), labels(AllAppsViewModel.filterApps(apps, provider::isHidden, true)));
        assertEquals(List.of("Bank", "Camera", "Mail"), labels(AllAppsViewModel.filterApps(apps, provider::isHidden, null)));

        // Creating the view model is enough to start its load; await with a null previous returns
        // its first success.
        AllAppsViewModel allApps = new AllAppsViewModel(application);
        AppDrawerState main = await(allApps, null);
        // Without usage access the stored usage order falls back to the order by name.
        assertEquals(AllAppsViewModel.SORT_BY_NAME, main.getMode());
        assertEquals(List.of("Bank", "Mail"), labels(main.getItems()));

        // A new HiddenAllAppsViewModel starts in hidden-only mode and lists just Camera.
        HiddenAllAppsViewModel hidden = new HiddenAllAppsViewModel(application);
        assertEquals(List.of("Camera"), labels(await(hidden, null).getItems()));
        // While the user picks the apps to hide, the pane lists all of them.
        LoadState<AppDrawerState> hiddenOnly = hidden.getState().getValue();
        // The state captured just before the switch is passed to await, so the old hidden-only
        // result is not taken for the reloaded list.
        hidden.setHiddenOnly(false);
        hidden.reload();
        assertEquals(List.of("Bank", "Camera", "Mail"), labels(await(hidden, hiddenOnly).getItems()));

        // Unhiding brings the app back to the main pane on the next refresh (TYPE_APP_FILTER_UPDATED).
        provider.setHidden(app("Camera"), false);
        // Captures the success now showing Bank and Mail, so await waits for the one that refresh
        // posts.
        LoadState<AppDrawerState> withoutCamera = allApps.getState().getValue();
        allApps.refresh();
        assertEquals(List.of("Bank", "Camera", "Mail"), labels(await(allApps, withoutCamera).getItems()));
    }
}
