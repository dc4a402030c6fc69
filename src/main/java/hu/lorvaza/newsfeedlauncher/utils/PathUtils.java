/*
 * Adds a rectangle with four independent corner radii to a Path, for clipping a view to that
 * shape.
 */
package hu.lorvaza.newsfeedlauncher.utils;

import android.graphics.Path;

/**
 * Path shapes for clipping views.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** A width x height rectangle at 0,0 with the corner radii top-left, top-right, bottom-right, bottom-left. */
    public static void addRoundRect(Path path, float width, float height, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Path takes eight radii, an x and y pair per corner, clockwise from top-left. Each corner
        // passes the same value twice, so its rounding is circular.
        path.addRoundRect(0f, 0f, width, height,
                new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft},
                Path.Direction.CW);
    }
}
