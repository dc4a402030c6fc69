/*
 * Each call resolves the accent from the given context's theme and reads the preference again, so
 * the result always follows the current setting and nothing is cached.
 */
package hu.lorvaza.newsfeedlauncher.colors;

import android.content.Context;

import hu.lorvaza.newsfeedlauncher.settings.AppSettings;
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;

/**
 * The app colours from the "app_color" setting; the theme's accent colour until one is chosen.
 */
public final class AppColorsProvider {
    /**
     * Only the static method is used; the private constructor blocks instances.
     */
    private AppColorsProvider() {
    }

    public static BlurConfig provide(Context context) {
        final int accent = ThemeUtils.resolveColor(context, androidx.appcompat.R.attr.colorAccent);
        return new BlurConfig(AppSettings.getInstance(context).getPreferences().getInt("app_color", accent));
    }
}
