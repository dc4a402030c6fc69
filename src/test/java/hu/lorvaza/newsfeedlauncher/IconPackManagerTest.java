/*
 * Fakes an installed icon pack app with a hand-built Resources subclass and checks that
 * IconPackManager both lists the pack and applies it. installPack registers the pack's package,
 * theme activity and intent filter with ShadowPackageManager and maps the package name to
 * IconPackResources, so the manager's lookups in the pack's resources land in the overrides below.
 * Each test chooses the pack through AppSettings and then calls reload. The second test also
 * starts Main over a stored desktop shortcut and waits for its icon to be swapped off the main
 * thread.
 */
package hu.lorvaza.newsfeedlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.XmlResourceParserImpl;
import org.robolectric.shadows.ShadowPackageManager;
import org.w3c.dom.Document;

import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData;
import hu.lorvaza.newsfeedlauncher.icons.IconPackItem;
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout;
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;

/**
 * Installs an icon pack app (an activity for the ADW theme action) with ShadowPackageManager; its
 * resources hold res/xml/appfilter and one drawable. The pack is found, and with it as the global
 * pack the calculator's component maps to the pack's drawable.
 */
@RunWith(RobolectricTestRunner.class)
public class IconPackManagerTest {
    private static final String PACK = "org.example.iconpack";
    /**
     * Ids the fake hands out: getIdentifier returns them, and getXml and getDrawable accept only
     * them, so each name and its id must stay paired.
     */
    private static final int APPFILTER_ID = 0x7f100001;
    private static final int CALCULATOR_ID = 0x7f020001;
    /**
     * The calculator entry names a drawable the fake has and the clock entry one it lacks, so both
     * a hit and a missing drawable are covered.
     */
    private static final String APPFILTER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
            + "  <item component=\"ComponentInfo{org.example.calculator/org.example.calculator.Calculator}\" drawable=\"calculator\"/>\n"
            + "  <item component=\"ComponentInfo{org.example.clock/.Clock}\" drawable=\"missing_clock\"/>\n"
            + "</resources>\n";

    /** The pack's resources: its appfilter XML and its "calculator" drawable. */
    private static final class IconPackResources extends Resources {
        /**
         * The same instance is returned for every lookup, so a test can compare icons with
         * assertSame.
         */
        final Drawable calculator = new ColorDrawable(Color.RED);

        IconPackResources(Resources base) {
            // Reuses the application's assets, display metrics and configuration; only the
            // overridden lookups differ.
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String defType, String defPackage) {
            if (PACK.equals(defPackage) && "xml".equals(defType) && "appfilter".equals(name)) return APPFILTER_ID;
            if (PACK.equals(defPackage) && "drawable".equals(defType) && "calculator".equals(name)) return CALCULATOR_ID;
            // 0 is Resources' not-found id, and it is what the manager gets for every other name,
            // including missing_clock.
            return 0;
        }

        @Override
        public XmlResourceParser getXml(int id) {
            if (id != APPFILTER_ID) throw new NotFoundException("xml " + id);
            try {
                // Parses the string into a DOM and wraps it in Robolectric's
                // XmlResourceParserImpl, so the manager reads it through the normal
                // XmlResourceParser interface.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                Document document = factory.newDocumentBuilder()
                        .parse(new ByteArrayInputStream(APPFILTER.getBytes(StandardCharsets.UTF_8)));
                return new XmlResourceParserImpl(document, Paths.get("res/xml/appfilter.xml"), PACK, PACK, null);
            } catch (Exception e) {
                // Any parse failure is reported as NotFoundException, the exception callers of
                // Resources expect for a bad id.
                throw new NotFoundException(e.toString());
            }
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) {
            // Only the calculator id resolves; every other id throws, as a missing drawable would.
            if (id != CALCULATOR_ID) throw new NotFoundException("drawable " + id);
            return calculator;
        }

        @Override
        public Drawable getDrawableForDensity(int id, int density, Theme theme) {
            // A density-specific request gets the same drawable, whichever lookup the manager
            // uses.
            return getDrawable(id, theme);
        }
    }

    /** Installs the icon pack app with its resources. */
    private static IconPackResources installPack(NewsFeedApplication application) {
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = PACK;
        // This label is the name the first test expects for the pack.
        applicationInfo.nonLocalizedLabel = "Example Icons";
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = PACK;
        activityInfo.name = PACK + ".ThemeActivity";
        activityInfo.applicationInfo = applicationInfo;
        activityInfo.exported = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACK;
        packageInfo.applicationInfo = applicationInfo;
        packageManager.installPackage(packageInfo);
        packageManager.addOrUpdateActivity(activityInfo);
        // Packs are found through activities that answer this action; the DEFAULT category lets
        // the activity match queries limited to default activities as well.
        IntentFilter filter = new IntentFilter("org.adw.launcher.THEMES");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(new ComponentName(PACK, activityInfo.name), filter);
        IconPackResources packResources = new IconPackResources(application.getResources());
        // Resources the shadow package manager serves for PACK are now this fake.
        ShadowPackageManager.resources.put(PACK, packResources);
        return packResources;
    }

    @Test
    public void installedPackIsFoundAndItsAppfilterMapsComponentToDrawable() {
        NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        IconPackResources packResources = installPack(application);

        IconPackManager iconPackManager = application.getIconPackManager();
        List<IconPackItem> packs = iconPackManager.getIconPacks();
        // Only the one pack is installed, so the list holds exactly it.
        assertEquals(1, packs.size());
        assertEquals(PACK, packs.get(0).getPackageName());
        assertEquals("Example Icons", packs.get(0).getName());

        AppSettings.getInstance(application).setIconPackName(PACK);
        // reload is called after the name is stored, so the manager reads the new choice before
        // any lookup.
        iconPackManager.reload();
        ComponentName calculator = new ComponentName("org.example.calculator", "org.example.calculator.Calculator");
        assertSame(packResources.calculator, iconPackManager.getIcon(calculator));
        // Listed, but the pack has no such drawable; and a component the appfilter does not list.
        assertNull(iconPackManager.getIcon(new ComponentName("org.example.clock", "org.example.clock.Clock")));
        assertNull(iconPackManager.getIcon(new ComponentName("org.example.notes", "org.example.notes.Notes")));
    }

    @Test
    public void choosingThePackChangesTheDesktopIcons() throws Exception {
        NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        IconPackResources packResources = installPack(application);
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        // The calculator is installed as a launcher app, so the stored shortcut resolves to a real
        // app with an icon.
        ActivityInfo calculator = new ActivityInfo();
        calculator.packageName = "org.example.calculator";
        calculator.name = "org.example.calculator.Calculator";
        calculator.applicationInfo = new ApplicationInfo();
        calculator.applicationInfo.packageName = calculator.packageName;
        calculator.exported = true;
        packageManager.addOrUpdateActivity(calculator);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(new ComponentName(calculator.packageName, calculator.name), launcher);
        // A shortcut row for the calculator on workspace 1 at cell (0, 0), the single child
        // desktopIcon expects.
        WorkspaceElementData item = new WorkspaceElementData();
        item.type = WorkspaceElementData.VIEW_TYPE_SHORTCUT;
        item.package_name = calculator.packageName;
        item.activity_name = calculator.name;
        item.workspace = 1;
        item.pos_x = 0;
        item.pos_y = 0;
        // The insert runs on its own thread and is joined, so the row is stored before Main starts
        // loading.
        Thread insert = new Thread(() -> application.getWorkspaceRepository().workspaceDao().insert(item));
        insert.start();
        insert.join();

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppIcon icon = desktopIcon(main);
        // Before the pack is chosen, the icon is the app's own and not the pack's drawable.
        assertNotSame(packResources.calculator, icon.getAppModel().getIcon());

        // As the icon pack chooser does: the pack is stored and read again.
        AppSettings.getInstance(application).setIconPackName(PACK);
        application.getIconPackManager().reload();
        // The swap happens asynchronously, so waitFor idles until the shown icon differs from the
        // one seen first.
        TestApps.waitFor(() -> desktopIcon(main).getAppModel().getIcon() != icon.getAppModel().getIcon());
        assertNotSame(icon.getAppModel().getIcon(), desktopIcon(main).getAppModel().getIcon());
    }

    /** The first desktop page's icon, once the page has shown its stored items. */
    private static AppIcon desktopIcon(Main main) throws Exception {
        // page waits until the items have been restored; the extra wait covers the icon view being
        // added.
        DesktopLayout page = TestApps.page(main, 1);
        TestApps.waitFor(() -> page.getChildCount() == 1);
        return (AppIcon) page.getChildAt(0);
    }
}
