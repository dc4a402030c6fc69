package hu.lorvaza.newsfeedlauncher.icons

import android.content.Context

/**
 * The wrap scale of each app's non-adaptive icon (the part of the wrapped icon that the original
 * icon takes), by IconCache key, in the "icon_wrap" SharedPreferences.
 */
class IconWrapRepository(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("icon_wrap", Context.MODE_PRIVATE)

    fun get(key: String): IconWrapConfig = IconWrapConfig(key, preferences.getFloat(key, DEFAULT_WRAP_SCALE))

    fun save(config: IconWrapConfig) {
        preferences.edit().putFloat(config.key, config.wrapScale).apply()
    }

    fun resetAll() {
        preferences.edit().clear().apply()
    }

    companion object {
        const val DEFAULT_WRAP_SCALE = 0.7f
    }
}

/** One app's icon wrap setting; key is the app's IconCache key. */
class IconWrapConfig(val key: String, var wrapScale: Float)
