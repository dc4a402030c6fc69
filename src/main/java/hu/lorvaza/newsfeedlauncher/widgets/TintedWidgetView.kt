/*
 * Draws an app widget over a rounded GradientDrawable whose colour, alpha and corners come from a
 * WidgetConfig, and recolours the widget's text views. updateWidget reads the config and calls the
 * two background setters. It runs again after every RemoteViews update, and the radius is set
 * again on every size change, because both events can undo the look. The config source can be
 * swapped with setWidgetConfigStorage before updateWidget is called.
 */
package hu.lorvaza.newsfeedlauncher.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils
import hu.lorvaza.newsfeedlauncher.widgets.activities.WidgetConfigStorageProvider
import hu.lorvaza.newsfeedlauncher.widgets.config.WidgetConfig

/**
 * One of the app's tinted widgets: its background is a rounded rectangle of the configured colour,
 * transparency and corner radius, and its text takes the configured colour. The config is read
 * from the widget config storage (a config screen gives its own, the one being edited).
 */
open class TintedWidgetView(context: Context) : WidgetHostView(context) {

    private var configStorage: WidgetConfigStorageProvider =
        AppSettings.getInstance(context).widgetConfigStorage
    private val rootBackground = GradientDrawable()
    /**
     * Kept so onSizeChanged can turn the percentage into pixels again for the new size.
     */
    private var radiusPercent = 0

    init {
        background = rootBackground
    }

    fun setWidgetConfigStorage(storage: WidgetConfigStorageProvider) {
        configStorage = storage
    }

    /** Applies the widget's config to the background and the text. */
    fun updateWidget() {
        // With allowDefault true, a widget that has no stored config still gets values to draw
        // with.
        val config = configStorage.create(WidgetConfig::class, appWidgetId, true)
        rootBackground.setColor(
            if (config.tintEnabled) ThemeUtils.resolveColor(context, android.R.attr.colorBackground)
            else config.tintColor
        )
        setRootBackGroundTransparency(config.backgroundTransparency)
        setRootBackgroundRadius(config.cornerRadius)
        if (!config.textEnabled) {
            content?.let { tintText(it, config.textColor) }
        }
    }

    /** The corner radius in percent of half the shorter side. */
    fun setRootBackgroundRadius(radius: Int) {
        radiusPercent = radius
        // E.g. a 200 x 100 px widget with radius 20 gets 100 / 2 * 20 / 100 = 10 px. Before
        // layout, width and height are 0, which gives 0 until onSizeChanged runs.
        rootBackground.cornerRadius = minOf(width, height) / 2f * radius / 100f
        invalidate()
    }

    /** The background's transparency, 0 (opaque) to 255 (invisible). */
    fun setRootBackGroundTransparency(transparency: Int) {
        // E.g. transparency 51 gives alpha 204; values outside 0..255 are clamped first.
        rootBackground.alpha = 255 - transparency.coerceIn(0, 255)
        invalidate()
    }

    override fun updateAppWidget(remoteViews: RemoteViews?) {
        super.updateAppWidget(remoteViews)
        // New RemoteViews bring the widget's own text colours back.
        updateWidget()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setRootBackgroundRadius(radiusPercent)
    }

    private fun tintText(view: View, color: Int) {
        // Recurses through view groups so every nested TextView is coloured; other views are left
        // alone.
        when (view) {
            is TextView -> view.setTextColor(color)
            is ViewGroup -> for (i in 0 until view.childCount) tintText(view.getChildAt(i), color)
        }
    }
}
