/*
 * Round-trips launcher data through LauncherBackup. One test seeds a feed, desktop items and four
 * kinds of preferences, writes a backup file, deletes all of it, then restores the file and checks
 * every value. The other passes text that is not a backup to restore and expects
 * RestoreFailedException wrapping a JSONException. Database work goes through offMainThread, which
 * runs each block on a separate thread, waits for it and rethrows what it threw, so assertions
 * inside the blocks still fail the test.
 */
package hu.lorvaza.newsfeedlauncher.settings.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData;
import hu.lorvaza.newsfeedlauncher.persistence.dao.FeedDao;
import hu.lorvaza.newsfeedlauncher.persistence.dao.WorkspaceDao;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Backs up feeds, desktop items (a shortcut and a folder of two apps on two pages) and settings to a
 * file with LauncherBackup, wipes them as a fresh install would have them, restores the file and
 * finds everything back; a file that is not a backup fails with RestoreFailedException.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRoundTripTest {

    /** Room refuses the main thread, so the data work runs on a thread of its own. */
    private static void offMainThread(ThrowingRunnable work) throws Exception {
        // The worker thread writes this holder and the test thread reads it after join. A lambda
        // cannot assign a local variable, so a final holder is used.
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        final Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                // Throwable is caught, not just Exception, so a failed assertion (an Error) inside
                // the block is carried back instead of ending only the worker thread.
                failure.set(t);
            }
        });
        thread.start();
        // Waits at most 30 seconds. If the thread is still running then, the method goes on and
        // reports only a failure already recorded.
        thread.join(30_000);
        // Exceptions are rethrown as they are, while Errors such as AssertionError are wrapped in
        // a new AssertionError, so the test fails either way.
        if (failure.get() instanceof Exception) throw (Exception) failure.get();
        if (failure.get() != null) throw new AssertionError(failure.get());
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Builds an unsaved 1x1 desktop shortcut for the given component at cell (x, y). Callers set
     * its page and, for folder content, its parent.
     */
    private static WorkspaceElementData shortcut(String packageName, String activityName, int x, int y) {
        final WorkspaceElementData item = new WorkspaceElementData();
        item.type = WorkspaceElementData.VIEW_TYPE_SHORTCUT;
        item.package_name = packageName;
        item.activity_name = activityName;
        item.pos_x = x;
        item.pos_y = y;
        item.width = 1;
        item.height = 1;
        return item;
    }

    @Test
    public void backupFileRestoresFeedsDesktopAndSettings() throws Exception {
        final NewsFeedApplication app = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        final FeedDao feedDao = app.getFeedRepository().feedDao();
        final WorkspaceDao workspaceDao = app.getWorkspaceRepository().workspaceDao();
        final SharedPreferences preferences = AppSettings.getInstance(app).getPreferences();
        final LauncherBackup backup = new LauncherBackup(app);
        final File file = new File(app.getExternalFilesDir(null), "launcher.backup");

        // Four preference types (string, boolean, int, string set) are written so the restore
        // check covers each one. commit stores them before the backup is written.
        preferences.edit()
                .putString("pref_desktop_num", "3")
                .putBoolean("parallax_enabled", false)
                .putInt("news_feed_background_transparency", 30)
                .putStringSet("hidden_apps", new HashSet<>(Arrays.asList("a.b", "c.d")))
                .commit();

        offMainThread(() -> {
            final RSSFeed feed = new RSSFeed();
            feed.title = "Local news";
            feed.url = "http://127.0.0.1/feed.xml";
            feed.favicon_url = "http://127.0.0.1/favicon.ico";
            feed.type = RSSFeed.TYPE_RSS_FEED;
            feed.enabled = true;
            feedDao.insert(feed);

            final WorkspaceElementData clock = shortcut("com.example.clock", "com.example.clock.Main", 1, 2);
            clock.workspace = 0;
            workspaceDao.insert(clock);

            final WorkspaceElementData folder = new WorkspaceElementData();
            folder.type = WorkspaceElementData.VIEW_TYPE_FOLDER;
            folder.name = "Tools";
            folder.pos_x = 3;
            folder.pos_y = 0;
            folder.width = 1;
            folder.height = 1;
            folder.workspace = 1;
            // The id returned by insert is kept on the folder so the two shortcuts below can name
            // it as their parent_id.
            folder.setId(workspaceDao.insert(folder));
            final WorkspaceElementData calculator = shortcut("com.example.calc", "com.example.calc.Main", 0, 0);
            calculator.workspace = 1;
            calculator.parent_id = folder.id;
            workspaceDao.insert(calculator);
            final WorkspaceElementData notes = shortcut("com.example.notes", "com.example.notes.Main", 1, 0);
            notes.workspace = 1;
            notes.parent_id = folder.id;
            workspaceDao.insert(notes);

            try (FileOutputStream output = new FileOutputStream(file)) {
                // The second argument is a Kotlin function that receives progress lines. Returning
                // Unit.INSTANCE satisfies its Unit return type from Java, and the lines are
                // ignored here.
                backup.write(output, line -> kotlin.Unit.INSTANCE);
            }

            // A fresh install: no feeds, an empty desktop, default settings.
            for (RSSFeed stored : feedDao.getAll()) feedDao.delete(stored);
            // Folder content is reached through its parent and deleted before the folder itself.
            for (WorkspaceElementData stored : workspaceDao.findTopLevel()) {
                if (stored.id != null) {
                    for (WorkspaceElementData child : workspaceDao.findByParentId(stored.id)) workspaceDao.delete(child);
                }
                workspaceDao.delete(stored);
            }
        });
        // Preferences are cleared after the worker is done and hold no keys, so the checks after
        // restore can pass only if the backup brought them back.
        preferences.edit().clear().commit();
        // A non-empty file shows that write produced output before anything was wiped.
        assertTrue(file.length() > 0);

        final List<String> log = new ArrayList<>();
        offMainThread(() -> {
            try (FileInputStream input = new FileInputStream(file)) {
                // Each progress line from restore is collected. The list is read only after join,
                // so the worker is no longer writing it.
                backup.restore(input, line -> {
                    log.add(line);
                    return kotlin.Unit.INSTANCE;
                });
            }

            final List<RSSFeed> feeds = feedDao.getAll();
            assertEquals(1, feeds.size());
            assertEquals("Local news", feeds.get(0).title);
            assertEquals("http://127.0.0.1/feed.xml", feeds.get(0).url);
            assertEquals(Integer.valueOf(RSSFeed.TYPE_RSS_FEED), feeds.get(0).type);

            final List<WorkspaceElementData> page0 = workspaceDao.findByWorkspaceId(0);
            assertEquals(1, page0.size());
            assertEquals("com.example.clock", page0.get(0).package_name);
            assertEquals(Integer.valueOf(1), page0.get(0).pos_x);
            assertEquals(Integer.valueOf(2), page0.get(0).pos_y);

            final List<WorkspaceElementData> page1 = workspaceDao.findByWorkspaceId(1);
            assertEquals(1, page1.size());
            // Page 1 must hold only the folder. Its two shortcuts are found through the restored
            // folder's id, which shows the parent links survived.
            final WorkspaceElementData folder = page1.get(0);
            assertEquals("Tools", folder.name);
            final List<WorkspaceElementData> apps = workspaceDao.findByParentId(folder.id);
            assertEquals(2, apps.size());
            final HashSet<String> packages = new HashSet<>();
            for (WorkspaceElementData app1 : apps) packages.add(app1.package_name);
            assertEquals(new HashSet<>(Arrays.asList("com.example.calc", "com.example.notes")), packages);
        });
        assertEquals(3, log.size());

        // These checks run on the test thread after the worker has finished, reading the same
        // SharedPreferences object that was cleared.
        assertEquals("3", preferences.getString("pref_desktop_num", null));
        assertFalse(preferences.getBoolean("parallax_enabled", true));
        assertEquals(30, preferences.getInt("news_feed_background_transparency", 0));
        assertEquals(new HashSet<>(Arrays.asList("a.b", "c.d")), preferences.getStringSet("hidden_apps", null));
    }

    @Test
    public void fileThatIsNotABackupFailsToRestore() throws Exception {
        final NewsFeedApplication app = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        final LauncherBackup backup = new LauncherBackup(app);
        offMainThread(() -> {
            try {
                // The backup is parsed as JSON, so this text fails at parsing. That failure must
                // be the cause of the RestoreFailedException.
                backup.restore(new ByteArrayInputStream("<rss>not a backup</rss>".getBytes(StandardCharsets.UTF_8)),
                        line -> kotlin.Unit.INSTANCE);
                // Reached only if restore returned normally. fail throws an AssertionError, which
                // offMainThread carries back to the test thread.
                fail("restored a file that is not a backup");
            } catch (RestoreFailedException e) {
                assertTrue(e.getMessage(), e.getCause() instanceof org.json.JSONException);
            }
        });
    }
}
