/*
 * Draws an app icon with an optional notification dot and builds the popup shown on its long
 * press. refreshIcon and refreshNotifications re-read state from the bound app and the
 * application's notification repository. The dot flag is cached so that only a change triggers a
 * redraw. onDraw then places the dot at the top start or top end corner of the icon bounds, as the
 * settings choose. createContextContainer inflates the popup, fills it with shortcut rows, an
 * edit-icon row and the notifications, and positions it in window coordinates; the caller attaches
 * it to a parent.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.layouts.QuickShortCutContainer
import hu.lorvaza.newsfeedlauncher.models.QuickShortCutModel
import hu.lorvaza.newsfeedlauncher.notifications.NotificationKey
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.theme.ColorExtractorFactory
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils

/**
 * The icon of one app on the desktop, in the dock, in a folder or in the app drawer.
 */
open class AppIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppIconBase(context, attrs) {

    /** Reads the icon from the bound app again, e.g. after an icon pack change. */
    fun refreshIcon() {
        // The guard is needed because the appModel getter throws on an unbound icon, so an unbound
        // icon is left as it is.
        if (hasAppModel) {
            bindModel(appModel)
        }
    }

    /**
     * This holds the last known state, so invalidate runs only when the answer changes and not on
     * every refresh.
     */
    private var hasNotifications = false
    /**
     * The accent colour is resolved once, when the view is constructed.
     */
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ThemeUtils.resolveColor(context, android.R.attr.colorAccent)
    }

    /** Shows a dot on the icon while the app has notifications in the notification store. */
    fun refreshNotifications() {
        val notifications = (context.applicationContext as NewsFeedApplication).notificationRepository
        // An unbound icon never shows a dot.
        val has = hasAppModel && notifications.getNotification(NotificationKey.of(appModel)) != null
        if (has != hasNotifications) {
            hasNotifications = has
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (hasNotifications) {
            val rect = getIconRect()
            // The radius is an eighth of the icon width. For example, a 96 px icon gets a 12 px
            // radius, and the 24 px circle touches the icon's top edge and its start or end edge.
            val radius = rect.width() / 8f
            // The dot-side setting is read on every draw, so a change shows at the next
            // invalidate.
            val atStart = AppSettings.getInstance(context).isNotificationDotAtStart()
            canvas.drawCircle(if (atStart) rect.left + radius else rect.right - radius, rect.top + radius, radius, badgePaint)
        }
    }

    /**
     * The app's popup (R.id.popUp): its shortcuts (AppShortCutListItem rows, which start them through the ShortcutLauncher), and
     * its newest notification. It is placed below the icon, or above it in the lower half of the
     * window, in the coordinates of the window.
     */
    fun createContextContainer(context: Context): QuickShortCutContainer {
        val app = context.applicationContext as NewsFeedApplication
        // The popup is inflated without a parent, so it has no layout params until they are set
        // below.
        val container = LayoutInflater.from(context).inflate(R.layout.app_popup, null, false) as QuickShortCutContainer
        container.id = R.id.popUp
        container.colorExtractorFactory = ColorExtractorFactory.DEFAULT
        val model = appModel
        container.setAppModel(model)
        // Each shortcut the launcher reports for this app and user becomes one row, carrying its
        // own icon.
        for (shortcut in app.shortcutLauncher.getShortcuts(model.packageName, model.user)) {
            val row = AppShortCutListItem.create(context, QuickShortCutModel(shortcut, model, app.shortcutLauncher.getIcon(shortcut)))
            container.staticShortcuts.addView(row)
        }
        // Edit this app's icon (the listener opens IconCustomizationFragment).
        val editIcon = LayoutInflater.from(context).inflate(R.layout.app_popup_shortcut, container.staticShortcuts, false) as TextView
        editIcon.id = R.id.edit_icon
        editIcon.setText(R.string.edit_icon)
        editIcon.setOnClickListener {
            listener?.openIconEditor(model)
            container.close(true)
        }
        container.staticShortcuts.addView(editIcon)
        // The whole notification list is passed; the container itself picks what belongs to the
        // app set above.
        container.setNotifications(app.notificationRepository.notifications)

        // The location is in window coordinates. It is added to the icon rect so the popup and its
        // arrow line up with the icon on screen.
        val location = IntArray(2)
        getLocationInWindow(location)
        val iconRect = getIconRect().also { it.offset(location[0], location[1]) }
        // An icon whose centre lies in the lower half of the root view gets its popup above it.
        val isAbove = iconRect.centerY() > rootView.height / 2
        container.setIconRect(iconRect, isAbove)
        container.layoutParams = ViewGroup.MarginLayoutParams(
            resources.getDimensionPixelSize(R.dimen.app_popup_width), ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // The popup is centred on the icon and clamped into [0, rootWidth - width]. With a
            // root of 1080 and a width of 600, centerX 100 gives -200 → 0, and centerX 1000 gives
            // 700 → 480. The maxOf keeps the range valid when the root is narrower than the popup.
            leftMargin = (iconRect.centerX() - width / 2).coerceIn(0, maxOf(0, rootView.width - width))
            if (isAbove) {
                // The popup is not laid out yet, so it is measured at its fixed width to learn its
                // height before its bottom is set at the icon's top.
                container.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                // For example, an icon top of 1500 and a measured height of 400 give a margin of
                // 1100; the margin never goes below 0.
                topMargin = maxOf(0, iconRect.top - container.measuredHeight)
            } else {
                // Below the icon, the popup starts at the icon's bottom edge.
                topMargin = iconRect.bottom
            }
        }
        return container
    }
}
