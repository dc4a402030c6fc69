package hu.lorvaza.newsfeedlauncher.appDrawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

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

    private static void install(ShadowPackageManager packageManager, String packageName, String label) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.name = label;
        applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = packageName + ".MainActivity";
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = applicationInfo;
        activityInfo.exported = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        packageManager.installPackage(packageInfo);
        packageManager.addOrUpdateActivity(activityInfo);

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(new ComponentName(packageName, activityInfo.name), filter);
    }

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
        List<String> expected = new ArrayList<>();
        expected.add("Abacus");
        expected.add("Zebra Notes");
        assertEquals(expected, labels);
    }
}
