/*
 * Holds the last wallpaper offsets and turns them into the rectangle of the bitmap that shows
 * behind a view of a given size. Both offsets default to 0.5, which centres the rectangle, until
 * setOffset is called. The result is written into a caller-owned Rect, so no object is allocated
 * per call.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers;

import android.graphics.Rect;

/**
 * Finds the part of the wallpaper that the launcher shows behind a screen of a given size: the
 * wallpaper is scaled to cover the screen, and the wallpaper offset (0..1 on each axis) picks
 * which part of the rest is visible, as the system does.
 */
public final class WallpaperBlurHelper {
    private float xOffset = 0.5f;
    private float yOffset = 0.5f;

    public void setOffset(float xOffset, float yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * Example: a 2160x1920 wallpaper behind a 1080x1920 screen at x offset 0.5 gives the source
     * rect 540,0-1620,1920.
     */
    public void computeSourceRect(Rect out, WallpaperBitmap bitmap, int viewWidth, int viewHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The larger ratio makes the scaled wallpaper cover the view on both axes. In the example
        // it is max(0.5, 1) = 1.
        float scale = Math.max((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        // Converts the view size back to bitmap pixels, capped at the bitmap size against
        // rounding. In the example this gives 1080.
        int visibleWidth = Math.min(bitmapWidth, Math.round(viewWidth / scale));
        int visibleHeight = Math.min(bitmapHeight, Math.round(viewHeight / scale));
        // The offset splits the leftover width. In the example the slack is 1080, and 1080 x 0.5
        // gives left 540; offset 0 gives 0 and offset 1 gives 1080.
        int left = Math.round((bitmapWidth - visibleWidth) * xOffset);
        // The example has no vertical slack, so top is 0 at any y offset.
        int top = Math.round((bitmapHeight - visibleHeight) * yOffset);
        out.set(left, top, left + visibleWidth, top + visibleHeight);
    }
}
