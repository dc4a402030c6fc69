/*
 * Checks that the application's apps provider lists launchable apps ordered by label: two fake
 * apps are installed, and only packages under org.example. are kept, so apps from other packages
 * cannot change the expected list.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer;

import static hu.lorvaza.newsfeedlauncher.TestApps.install;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.models.AppModel;

@RunWith(RobolectricTestRunner.class)
public class LauncherAppsProviderTest {

    @Test
    public void listsInstalledAppsSortedByName() {
        NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        // Installed in the reverse of name order.
        install(packageManager, "org.example.zebra", "Zebra Notes");
        install(packageManager, "org.example.abacus", "Abacus");

        List<String> labels = new ArrayList<>();
        for (AppModel app : application.getAppsProvider().getApps()) {
            if (app.getPackageName().startsWith("org.example.")) {
                labels.add(app.getLabel());
            }
        }
        // The expected list is written out in name order, so a provider that kept install order
        // would fail here.
        List<String> expected = new ArrayList<>();
        expected.add("Abacus");
        expected.add("Zebra Notes");
        assertEquals(expected, labels);
    }
}
