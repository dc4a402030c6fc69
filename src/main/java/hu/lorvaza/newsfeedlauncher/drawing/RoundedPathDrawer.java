/*
 * Appends a rounded rectangle anchored at 0,0 to a caller's Path, with a separate radius for each
 * corner; the path is not reset first.
 */
package hu.lorvaza.newsfeedlauncher.drawing;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Builds rounded rectangles that start at 0,0, with a radius for each corner.
 */
public final class RoundedPathDrawer {
    private RoundedPathDrawer() {
    }

    public static void addRoundedRect(Path path, float width, float height, float topLeft, float topRight,
                                      float bottomRight, float bottomLeft) {
        // Radii are given as x,y pairs clockwise from top-left, each value repeated so every
        // corner is a circular arc; topLeft 8 on a 100 by 40 rectangle rounds only that corner, by
        // 8.
        path.addRoundRect(new RectF(0f, 0f, width, height),
                new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft},
                Path.Direction.CW);
    }
}
