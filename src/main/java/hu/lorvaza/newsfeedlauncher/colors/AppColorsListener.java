/*
 * Callback for views that recolour themselves when given a BlurConfig.
 */
package hu.lorvaza.newsfeedlauncher.colors;

/**
 * A view that tints itself with the app colours.
 */
public interface AppColorsListener {
    void applyColors(BlurConfig appColors);
}
