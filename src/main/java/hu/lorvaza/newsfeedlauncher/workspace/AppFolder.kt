package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData
import hu.lorvaza.newsfeedlauncher.models.AppModel

/**
 * A folder on the desktop or in the dock: a 2x2 preview of its first apps above its name. A tap
 * hands the folder to [openListener] (the folder popup).
 */
class AppFolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppIconBase(context, attrs) {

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

    fun addApp(app: Pair<AppModel, WorkspaceItem>) {
        apps.add(app)
        icon = createPreview()
    }

    fun removeApp(appModel: AppModel): Pair<AppModel, WorkspaceItem>? {
        val index = apps.indexOfFirst { it.first == appModel }
        if (index < 0) return null
        return apps.removeAt(index).also { icon = createPreview() }
    }

    /** The folder's badge counts the notifications of all its apps. */
    override fun refreshNotifications() {
        notificationCount = apps.sumOf { countNotifications(it.first) }
    }

    fun setLabel(label: String) {
        folderItem.name = label
        text = label
        contentDescription = label
    }

    /** A new icon for one app of this folder, sized for the folder popup's grid. */
    fun createIcon(app: Pair<AppModel, WorkspaceItem>, width: Int, height: Int): AppIcon =
        AppIcon(context).apply {
            bindModel(app.first)
            iconSize = minOf(width, height, this@AppFolder.iconSize)
        }

    override fun launch() {
        openListener?.invoke(this)
    }

    private fun createPreview(): Drawable {
        refreshNotifications()
        val size = iconSize
        val background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0x66FFFFFF)
        }
        val icons = apps.take(4).mapNotNull { (app, _) ->
            app.icon?.constantState?.newDrawable(resources)?.mutate() ?: app.icon
        }
        val layers = LayerDrawable((listOf<Drawable>(background) + icons).toTypedArray())
        // Four icons in two rows inside the circle; e.g. size 48: padding 9, icon 13.
        val padding = size * 3 / 16
        val cell = (size - 2 * padding - padding / 3) / 2
        icons.forEachIndexed { index, _ ->
            val left = padding + (index % 2) * (size - 2 * padding - cell)
            val top = padding + (index / 2) * (size - 2 * padding - cell)
            layers.setLayerInset(index + 1, left, top, size - left - cell, size - top - cell)
        }
        return layers
    }
}
