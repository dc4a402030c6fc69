/*
 * Callback through which a view receives a new ColorScheme and recolours itself from it.
 */
package hu.lorvaza.newsfeedlauncher.theme;

/**
 * A view that takes its colours from the ColorScheme.
 */
public interface ColorSchemeListener {
    void onColorSchemeChanged(ColorScheme colorScheme);
}
