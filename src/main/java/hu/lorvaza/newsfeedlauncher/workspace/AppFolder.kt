/*
 * Shows a folder of apps as one launcher icon whose picture is built from its first apps, with a
 * red badge counting their notifications. The apps list is the single piece of state. setApps,
 * addApp and removeApp change it, and each one rebuilds the preview through createPreview, which
 * also recounts the notifications. onDraw paints the badge over the inherited drawing. createIcon
 * makes draggable icons for the folder popup, and launch opens that popup instead of starting an
 * app.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.notifications.NotificationKey
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/**
 * A folder on the desktop or in the dock: a 2x2 preview of its first apps above its name. A tap
 * hands the folder to [openListener] (the folder popup).
 */
class AppFolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppIconBase(context, attrs) {

    /**
     * Each app is paired with its own workspace record, and the list order decides which apps the
     * preview shows.
     */
    private val apps = ArrayList<Pair<AppModel, WorkspaceItem>>()

    /** The folder's own record; its sub-items are the apps' records. */
    var folderItem: WorkspaceItem = WorkspaceItem().apply { type = WorkspaceElementData.VIEW_TYPE_FOLDER }

    var openListener: ((AppFolder) -> Unit)? = null

    val appCount: Int
        get() = apps.size

    fun getApps(): List<AppModel> = apps.map { it.first }

    fun getAppListWithData(): List<Pair<AppModel, WorkspaceItem>> = ArrayList(apps)

    fun setApps(list: List<Pair<AppModel, WorkspaceItem>>) {
        apps.clear()
        apps.addAll(list)
        icon = createPreview()
    }

    @JvmOverloads
    fun addApp(app: Pair<AppModel, WorkspaceItem>, index: Int = apps.size) {
        // An index out of range is clamped, e.g. index 10 in a folder of 3 apps appends at
        // position 3.
        apps.add(index.coerceIn(0, apps.size), app)
        icon = createPreview()
    }

    fun removeApp(appModel: AppModel): Pair<AppModel, WorkspaceItem>? {
        // Matches the model with equals; only the first match is removed, and null means the app
        // was not in the folder.
        val index = apps.indexOfFirst { it.first == appModel }
        if (index < 0) return null
        return apps.removeAt(index).also { icon = createPreview() }
    }

    /** The number on the folder's badge: the notifications of all its apps; 0 shows none. */
    var notificationCount = 0
        private set

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Counts the notifications of the folder's apps in the notification store, for the badge. */
    fun refreshNotifications() {
        val repository = (context.applicationContext as? NewsFeedApplication)?.notificationRepository
        // When no repository is found the count is 0; otherwise the sizes of all the apps'
        // notification lists are added, with a missing entry counting as 0.
        notificationCount = if (repository == null) 0 else apps.sumOf { (app, _) ->
            repository.getNotification(NotificationKey.of(app))?.notifications?.size ?: 0
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (notificationCount <= 0) return
        // A round badge with the count on the preview's top-right (or, by the setting, top-left) corner; 48 px icon: radius 9.
        val iconRect = getIconRect()
        val radius = iconSize * 3 / 16f
        val atStart = AppSettings.getInstance(context).isNotificationDotAtStart()
        // The centre sits half a radius in from the icon's edge, so the circle sticks out past the
        // corner.
        val cx = if (atStart) iconRect.left + radius / 2 else iconRect.right - radius / 2
        val cy = iconRect.top + radius / 2
        badgePaint.color = Color.RED
        canvas.drawCircle(cx, cy, radius, badgePaint)
        badgePaint.color = Color.WHITE
        badgePaint.textSize = radius * 1.3f
        badgePaint.textAlign = Paint.Align.CENTER
        // Shifting the baseline by half of ascent plus descent centres the digits vertically on
        // cy.
        canvas.drawText(notificationCount.toString(), cx, cy - (badgePaint.ascent() + badgePaint.descent()) / 2, badgePaint)
    }

    fun setLabel(label: String) {
        folderItem.name = label
        text = label
        contentDescription = label
    }

    /**
     * A new icon for one app of this folder, sized for the folder popup's grid; a long press
     * drags it (within the popup, or out of the folder).
     */
    fun createIcon(app: Pair<AppModel, WorkspaceItem>, width: Int, height: Int): AppIcon =
        AppIcon(context).apply {
            bindModel(app.first)
            // A height of 0 or less (such as wrap_content) leaves the height out of the size
            // limit, and the icon never grows past this folder's own icon size.
            iconSize = if (height > 0) minOf(width, height, this@AppFolder.iconSize) else minOf(width, this@AppFolder.iconSize)
            layoutParams = android.view.ViewGroup.LayoutParams(width, height)
            setOnLongClickListener { startIconDrag(this) }
        }

    private fun startIconDrag(icon: AppIcon): Boolean {
        val callback = DragStartCallback(icon, icon, icon.touchX, icon.touchY, icon)
        val started = ViewCompat.startDragAndDrop(icon, null, View.DragShadowBuilder(icon), callback, 0)
        // The icon is prepared only once the platform has accepted the drag.
        if (started) icon.prepareForDrag()
        return started
    }

    override fun launch() {
        openListener?.invoke(this)
    }

    private fun createPreview(): Drawable {
        refreshNotifications()
        applyIconScale()
        val size = iconSize
        val settings = AppSettings.getInstance(context)
        // The background: the system palette with dynamic colours, else the wallpaper's colour when
        // automatic, else the chosen colour; its alpha lessened by the transparency (percent).
        val chosenColor = when {
            settings.isDynamicColorEnabled() && Build.VERSION.SDK_INT >= 31 -> context.getColor(android.R.color.system_accent1_100)
            settings.preferences.getBoolean("pref_automatic_folder_icon_background_color", false) ->
                WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM)?.primaryColor?.toArgb() ?: 0x66FFFFFF
            else -> settings.preferences.getInt("pref_folder_icon_background", 0x66FFFFFF)
        }
        val transparency = settings.preferences.getInt("pref_folder_icon_background_transparency", 0)
        val background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // E.g. a colour with alpha 200 and transparency 25 keeps alpha 150.
            setColor(ColorUtils.setAlphaComponent(chosenColor, Color.alpha(chosenColor) * (100 - transparency) / 100))
        }
        val stack = settings.preferences.getString("pref_folder_style", "grid") == "stack"
        // The stack shows at most three apps and the grid four; apps without an icon are skipped,
        // so the remaining icons close up the gap.
        val icons = apps.take(if (stack) 3 else 4).mapNotNull { (app, _) ->
            app.icon?.constantState?.newDrawable(resources)?.mutate() ?: app.icon
        }
        // A stack draws the first app on top.
        val layers = LayerDrawable((listOf<Drawable>(background) + if (stack) icons.reversed() else icons).toTypedArray())
        // Four icons in two rows inside the circle; e.g. size 48: padding 9, icon 13.
        val padding = size * 3 / 16
        val cell = (size - 2 * padding - padding / 3) / 2
        // Stacked: up to three icons of half the size around the centre, each one drawn above the
        // last a step (size / 12) lower and further right.
        val stackCell = size / 2
        val step = size / 12
        icons.forEachIndexed { index, _ ->
            if (stack) {
                // E.g. size 48 with three icons gives cell 24, step 4 and offsets 8, 12 and 16, so
                // the last layer, the first app, sits lowest and furthest right.
                val offset = (size - stackCell) / 2 + (2 * index - (icons.size - 1)) * step / 2
                // Layer 0 is the background, so icon i is layer i + 1, and the right and bottom
                // insets make each icon exactly stackCell wide.
                layers.setLayerInset(index + 1, offset, offset, size - offset - stackCell, size - offset - stackCell)
            } else {
                // The column comes from index % 2 and the row from index / 2. With size 48, the
                // second column starts at 26 and ends 9 px from the right, matching the left
                // padding.
                val left = padding + (index % 2) * (size - 2 * padding - cell)
                val top = padding + (index / 2) * (size - 2 * padding - cell)
                layers.setLayerInset(index + 1, left, top, size - left - cell, size - top - cell)
            }
        }
        return layers
    }
}
