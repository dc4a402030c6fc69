/*
 * Supplies the one method the wallpaper shadow calls. getCropHints returns the same SparseArray,
 * empty at first, on every call, so hints put into it stay with the instance.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Test class path only: the API 36 class that Robolectric 4.18's ShadowWallpaperManager names in
 * its fields and its API 36 methods. SDK 35's android-all lacks it, so WallpaperManager could not
 * load at all; with this, the shadow loads and works as on SDK 35. Only what the shadow calls.
 */
public final class WallpaperDescription {
    private final SparseArray<Rect> cropHints = new SparseArray<>();

    public SparseArray<Rect> getCropHints() {
        return cropHints;
    }
}
