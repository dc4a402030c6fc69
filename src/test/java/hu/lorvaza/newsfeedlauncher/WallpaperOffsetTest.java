/*
 * Drives LauncherWallpaperService directly with Main's window token and reads back both the
 * offsets it reports to listeners and the one it keeps.
 */
package hu.lorvaza.newsfeedlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.IBinder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The wallpaper scrolls with the home screen pager: page plus scroll offset, spread over the
 * pages, through the application's one wallpaper service.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperOffsetTest {
  @Test public void offsetFollowsThePagesOfThePager() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    LauncherWallpaperService service = ((NewsFeedApplication) main.getApplication()).getWallpaperService();
    float[] seen = new float[2];
    service.addOffsetListener((x, y) -> { seen[0] = x; seen[1] = y; });
    // A window token exists only once Main's window is attached, which setup has done.
    IBinder token = main.getWindow().getDecorView().getWindowToken();
    assertNotNull(token);

    // x is (page + offset) / (pages - 1), here (1 + 0.5) / 2 = 0.75; y stays in the middle at 0.5.
    service.updateWallpaperOffset(token, 1, 0.5f, 3);
    assertEquals(0.75f, seen[0], 1e-6f);
    assertEquals(0.5f, seen[1], 1e-6f);

    service.updateWallpaperOffset(token, 0, 0f, 3);
    assertEquals(0f, service.getXOffset(), 1e-6f);
    // The last of 3 pages gives 2 / 2 = 1.
    service.updateWallpaperOffset(token, 2, 0f, 3);
    assertEquals(1f, service.getXOffset(), 1e-6f);
    // One page keeps the wallpaper centred.
    service.updateWallpaperOffset(token, 0, 0.3f, 1);
    assertEquals(0.5f, service.getXOffset(), 1e-6f);
  }
}
