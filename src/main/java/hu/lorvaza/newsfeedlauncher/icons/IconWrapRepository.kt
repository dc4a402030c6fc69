/*
 * Keeps one float per IconCache key in private preferences. IconCache reads it when it wraps a
 * non-adaptive icon, and IconWrapViewModel reads it when it lists apps.
 */
package hu.lorvaza.newsfeedlauncher.icons

import android.content.Context
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/**
 * The wrap scale of each app's non-adaptive icon (the part of the wrapped icon that the original
 * icon takes), by IconCache key, in the "icon_wrap" SharedPreferences.
 */
class IconWrapRepository(private val context: Context) {
    /**
     * With the default inset of 15 percent a side, an unsaved key gets 1 - 2 x 0.15 = 0.7 of the
     * width.
     */
    private val preferences = context.applicationContext.getSharedPreferences("icon_wrap", Context.MODE_PRIVATE)

    /** An app without its own wrap scale takes the default inset of the icon settings (percent on each side). */
    fun get(key: String): IconWrapConfig = IconWrapConfig(key, preferences.getFloat(key, 1 - 2 * AppSettings.getInstance(context).preferences.getInt("pref_default_app_icon_wrap_inset", 15) / 100f))

    fun save(config: IconWrapConfig) {
        preferences.edit().putFloat(config.key, config.wrapScale).apply()
    }

    /**
     * After clear every key falls back to that default, which is read from the settings on each
     * get.
     */
    fun resetAll() {
        preferences.edit().clear().apply()
    }
}

/** One app's icon wrap setting; key is the app's IconCache key. */
class IconWrapConfig(val key: String, var wrapScale: Float)
