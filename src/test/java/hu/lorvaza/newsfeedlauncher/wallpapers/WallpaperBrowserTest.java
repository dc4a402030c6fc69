/*
 * Builds a small picture tree on the test's external storage and follows the wallpaper flow
 * through it. ImageBrowserActivity lists the top. A folder tap or a picture tap each start an
 * activity with the path as the intent action. ImageSetterActivity writes the picture to
 * WallpaperManager and finishes with result 787, which the browser receives and then closes.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;

import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperScanner.WallpaperFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Puts pictures on the storage and opens the wallpaper browser at its top: it lists the folders
 * that hold pictures and the pictures themselves, leaves out empty and hidden folders, and a tap on
 * a folder opens the browser at its first folder with pictures; a picture set as wallpaper reaches
 * WallpaperManager and closes the setter and the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperBrowserTest {

    private static File picture(File folder, String name) throws Exception {
        // mkdirs returns false for an existing folder, so an existing directory is accepted first.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        final File file = new File(folder, name);
        try (FileOutputStream output = new FileOutputStream(file)) {
            // Every picture is a real 3x2 PNG whatever its extension, so it decodes; the wallpaper
            // size checked at the end comes from this.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        return file;
    }

    @Test
    public void browserListsImageFoldersAndImages() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        @SuppressWarnings("deprecation")
        final File storage = Environment.getExternalStorageDirectory();
        final File camera = new File(storage, "DCIM/Camera");
        picture(camera, "beach.png");
        picture(camera, "hills.jpg");
        final File wall = picture(storage, "wall.jpg");
        // A dot folder with a picture, an empty Music folder and a text file are entries the
        // listing must leave out.
        picture(new File(storage, ".thumbnails"), "hidden.png");
        assertTrue(new File(storage, "Music").mkdirs());
        new File(storage, "notes.txt").createNewFile();

        final ActivityController<ImageBrowserActivity> controller =
                Robolectric.buildActivity(ImageBrowserActivity.class, new Intent(app, ImageBrowserActivity.class)).setup();
        final ImageBrowserActivity activity = controller.get();

        // The folder is scanned by a loader off the main thread.
        final long deadline = System.currentTimeMillis() + 20_000;
        // Polls until the loader has set an adapter or the shared twenty-second deadline passes. A
        // timeout shows up as the null-adapter assertion below.
        while (activity.grid.getAdapter() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        final ListAdapter adapter = activity.grid.getAdapter();
        assertNotNull("the browser listed nothing", adapter);

        final List<String> folders = new ArrayList<>();
        final List<String> files = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            final Object item = adapter.getItem(i);
            if (item instanceof WallpaperFolder) {
                folders.add(((WallpaperFolder) item).getPath());
            } else {
                files.add(((File) item).getPath());
            }
        }
        // Only DCIM is listed, not DCIM/Camera, and wall.jpg is the only top-level picture; so
        // item 0 is the folder and item 1 the picture.
        assertEquals(List.of(new File(storage, "DCIM").getPath()), folders);
        assertEquals(List.of(wall.getPath()), files);

        // DCIM holds only Camera, so the tap goes straight to it.
        activity.grid.performItemClick(adapter.getView(0, null, activity.grid), 0, 0);
        // The next browser's intent carries its folder as the action, not as an extra.
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(camera.getPath(), next.getAction());

        final WallpaperFolder cameraFolder = new WallpaperScanner(camera.getPath()).scan();
        assertEquals(2, cameraFolder.getFileCount());
        assertEquals("beach.png", cameraFolder.getFile(0).getName());

        // A picture opens the setter with its path.
        activity.grid.performItemClick(adapter.getView(1, null, activity.grid), 1, 1);
        final Intent setter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSetterActivity.class.getName(), setter.getComponent().getClassName());
        assertEquals(wall.getPath(), setter.getAction());

        // Set as wallpaper: the picture goes to WallpaperManager off the main thread, then the
        // setter answers 787 and the browser passes it on and closes.
        final ImageSetterActivity setterActivity = Robolectric.buildActivity(ImageSetterActivity.class, setter).setup().get();
        // The recorded intent is replayed into a real setter. The click starts the background
        // write, and the loop waits on the same deadline for the setter to finish.
        setterActivity.setButton.performClick();
        while (!setterActivity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(787, shadowOf(setterActivity).getResultCode());
        // The shadow keeps the bitmap set for the system wallpaper; its 3x2 size matches what
        // picture wrote.
        final Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(3, wallpaper.getWidth());
        assertEquals(2, wallpaper.getHeight());
        // The result is handed to the browser by hand, since the setter was built separately
        // rather than launched from it.
        shadowOf(activity).receiveResult(setter, 787, null);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
