package hu.lorvaza.newsfeedlauncher.theme;

/**
 * The background colours of the home screen's own parts.
 */
public final class ColorScheme {
    public final int dockBackgroundColor;
    public final int pageIndicatorBackgroundColor;

    public ColorScheme(int dockBackgroundColor, int pageIndicatorBackgroundColor) {
        this.dockBackgroundColor = dockBackgroundColor;
        this.pageIndicatorBackgroundColor = pageIndicatorBackgroundColor;
    }
}
