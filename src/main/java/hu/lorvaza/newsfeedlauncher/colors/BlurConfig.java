/*
 * Immutable holder of one colour int, handed to each AppColorsListener.
 */
package hu.lorvaza.newsfeedlauncher.colors;

/**
 * The app colour configuration the tinted views follow.
 */
public final class BlurConfig {
    public final int color;

    public BlurConfig(int color) {
        this.color = color;
    }
}
