/*
 * Resolves a single colour attribute against a context's theme.
 */
package hu.lorvaza.newsfeedlauncher.theme;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

/**
 * Reads values from the current theme.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr) {
        // A one-element attribute array puts the value at index 0. An attribute the theme does not
        // define yields the default 0.
        final TypedArray typedArray = context.obtainStyledAttributes(new int[]{attr});
        final int color = typedArray.getColor(0, 0);
        // The TypedArray is pooled and must be recycled once the value has been read.
        typedArray.recycle();
        return color;
    }
}
