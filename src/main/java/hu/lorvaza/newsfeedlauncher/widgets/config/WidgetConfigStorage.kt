/*
 * Persists WidgetConfig values in a private SharedPreferences file, each under a key made of a
 * prefix and a field name. The prefix is either the widget id or "last". "last" holds the copy
 * that save also writes, and create falls back on it for a widget with nothing stored. save keeps
 * both copies in one edit. delete removes only the widget's own keys, so the last values survive.
 */
package hu.lorvaza.newsfeedlauncher.widgets.config

import android.content.Context
import android.content.SharedPreferences
import hu.lorvaza.newsfeedlauncher.widgets.activities.WidgetConfigStorageProvider
import kotlin.reflect.KClass

/**
 * The configs of the app's tinted widgets, one set of keys per widget id in the
 * "widget_config" preferences, plus the last saved values, which a new widget starts from.
 */
class WidgetConfigStorage(context: Context) : WidgetConfigStorageProvider {

    /**
     * Only the application context is kept, so the storage can outlive the activity that created
     * it.
     */
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("widget_config", Context.MODE_PRIVATE)

    /**
     * The config stored for the widget. When none is stored, [allowDefault] gives the last saved
     * values (or the built-in defaults before any save); without it the built-in defaults.
     */
    override fun <T : WidgetConfig> create(clazz: KClass<T>, appWidgetId: Int, allowDefault: Boolean): T {
        // T needs a no-argument constructor that can be called; otherwise the reflective call
        // throws.
        val config = clazz.java.getDeclaredConstructor().newInstance()
        val prefix = when {
            // A widget counts as stored when its transparency key exists, because write always
            // puts all six keys together. E.g. widget 7 is checked under
            // "7_background_transparency".
            preferences.contains(key(appWidgetId.toString(), TRANSPARENCY)) -> appWidgetId.toString()
            allowDefault -> LAST
            else -> null
        }
        // With no prefix, or no "last" keys yet, the new object keeps its built-in defaults.
        if (prefix != null) read(prefix, config)
        // The id is never stored, so it is always taken from the argument, whatever was read.
        config.appWidgetId = appWidgetId
        return config
    }

    /** Stores the config under its widget id and as the last saved values. */
    fun save(config: WidgetConfig) {
        preferences.edit().also {
            write(it, config.appWidgetId.toString(), config)
            // Both copies go through the same editor, so apply commits them together and writes
            // them to disk in the background.
            write(it, LAST, config)
        }.apply()
    }

    /** Forgets the config of a removed widget. */
    fun delete(appWidgetId: Int) {
        val prefix = appWidgetId.toString()
        preferences.edit().also { editor ->
            KEYS.forEach { editor.remove(key(prefix, it)) }
        }.apply()
    }

    private fun read(prefix: String, config: WidgetConfig) {
        if (!preferences.contains(key(prefix, TRANSPARENCY))) return
        // Each getter falls back to the current field value, which is the built-in default, when a
        // key is missing.
        config.backgroundTransparency = preferences.getInt(key(prefix, TRANSPARENCY), config.backgroundTransparency)
        config.cornerRadius = preferences.getInt(key(prefix, CORNER_RADIUS), config.cornerRadius)
        config.tintEnabled = preferences.getBoolean(key(prefix, TINT_ENABLED), config.tintEnabled)
        config.textEnabled = preferences.getBoolean(key(prefix, TEXT_ENABLED), config.textEnabled)
        config.tintColor = preferences.getInt(key(prefix, TINT_COLOR), config.tintColor)
        config.textColor = preferences.getInt(key(prefix, TEXT_COLOR), config.textColor)
    }

    private fun write(editor: SharedPreferences.Editor, prefix: String, config: WidgetConfig) {
        editor.putInt(key(prefix, TRANSPARENCY), config.backgroundTransparency)
            .putInt(key(prefix, CORNER_RADIUS), config.cornerRadius)
            .putBoolean(key(prefix, TINT_ENABLED), config.tintEnabled)
            .putBoolean(key(prefix, TEXT_ENABLED), config.textEnabled)
            .putInt(key(prefix, TINT_COLOR), config.tintColor)
            .putInt(key(prefix, TEXT_COLOR), config.textColor)
    }

    private fun key(prefix: String, name: String) = "${prefix}_$name"

    private companion object {
        const val LAST = "last"
        const val TRANSPARENCY = "background_transparency"
        const val CORNER_RADIUS = "corner_radius"
        const val TINT_ENABLED = "tint_enabled"
        const val TEXT_ENABLED = "text_enabled"
        const val TINT_COLOR = "tint_color"
        const val TEXT_COLOR = "text_color"
        val KEYS = arrayOf(TRANSPARENCY, CORNER_RADIUS, TINT_ENABLED, TEXT_ENABLED, TINT_COLOR, TEXT_COLOR)
    }
}
