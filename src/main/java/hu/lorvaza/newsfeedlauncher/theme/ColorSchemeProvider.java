/*
 * Builds a ColorScheme from two colour resources: the dock background and the page indicator
 * background. Each is resolved against the given context.
 */
package hu.lorvaza.newsfeedlauncher.theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

import hu.lorvaza.newsfeedlauncher.R;

/**
 * Builds the ColorScheme from the app's colours for the given context's theme.
 */
public final class ColorSchemeProvider {

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private ColorSchemeProvider() {
    }

    public static ColorScheme getColorScheme(Context context) {
        // Resolved on every call, so a context with a night-mode configuration yields the night
        // variants of both colours.
        return new ColorScheme(
                ContextCompat.getColor(context, R.color.dock_background_color),
                ContextCompat.getColor(context, R.color.page_indicator_background_color));
    }
}
