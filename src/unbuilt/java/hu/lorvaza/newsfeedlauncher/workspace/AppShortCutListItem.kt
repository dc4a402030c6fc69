package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import hu.lorvaza.newsfeedlauncher.Main

import unnamed.AppComponents
import unnamed.AppIconBase
import hu.lorvaza.newsfeedlauncher.models.AppModel
import unnamed.AppPreferences
import unnamed.ColorMode
import unnamed.DimenResources
import unnamed.ErrorReporter
import unnamed.LaunchOptions
import unnamed.LayoutResources
import unnamed.LocalColorHelper
import unnamed.NotSupportedException
import unnamed.QuickShortCutModel
import unnamed.QuickShortcutInterface
import unnamed.ViewFeedback

/**
 * Workspace list row for a quick shortcut. It is not a real app, so app-state refreshes are no-ops
 * and it draws its own main icon.
 */
class AppShortCutListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppIconBase(context, attrs, defStyleAttr, null) {

    private val startPadding: Int = resources.getDimensionPixelSize(DimenResources.icon_padding_start)

    // The base class draws the main icon at this size.
    private val halfIconSize: Int =
        resources.getDimensionPixelSize(DimenResources.icon_size).also { iconSize = it } / 2
    /**
     * Padding on the side away from the icon, equal to two full icon widths.
     */
    private val wideSpacing: Int = halfIconSize * 4

    private var isRight: Boolean = false

    private var iconX: Float = 0f
    private var iconY: Float = 0f

    private val quickShortCutModel: QuickShortCutModel
        get() = appModel as QuickShortCutModel

    init {
        setIsRight(false)
    }

    override fun fillIconRect(rect: Rect) {
        throw NotSupportedException()
    }

    override fun refreshAppState() {
        // not a real application
    }

    override fun refreshAppExtras() {
        // not a real application
    }

    override fun refreshAppDetails() {
        // not a real application
    }

    override fun updateLocalColors(localColors: SparseIntArray?) {
        if (localColors == null) return

        super.updateLocalColors(localColors)
        getMainIcon()?.let {
            LocalColorHelper.tint(it, localColors)
        }
    }

    override fun setIcon(drawable: Drawable?) {
        // ignored
    }

    /**
     * Returns a mutated copy, so tinting the result never changes the shared drawable.
     */
    override fun getIcon(): Drawable? {
        return super.getIcon()?.constantState?.newDrawable()?.mutate()
    }

    override suspend fun loadIcon(context: Context, colorMode: ColorMode): Any {
        throw Exception("Not implemented!")
    }

    override fun setTextAlpha(alpha: Float) {
        // ignored
    }

    /**
     * Opens the shortcut after 200 ms rather than immediately. The click listener is cleared
     * first, so repeated taps cannot launch it again.
     */
    override fun bindShortcut(itemInfo: AppModel?) {
        val shortcut = itemInfo as? QuickShortcutInterface ?: return

        setOnClickListener(null)

        postDelayed({
            openShortcut(this, shortcut)
        }, 200L)
    }

    /**
     * Padding is asymmetric: a half-icon margin next to the icon and wideSpacing on the other
     * side. Both isRight and the padding feed the icon position in onLayout.
     */
    fun setIsRight(isRight: Boolean) {
        this.isRight = isRight
        val left = if (isRight) wideSpacing else halfIconSize
        val right = if (isRight) halfIconSize else wideSpacing
        setPadding(left, halfIconSize + verticalSpacing / 2, right, halfIconSize + verticalSpacing / 2)
        invalidate()
        requestLayout()
    }

    override fun bindModel(modelItem: AppModel?, instant: Boolean) {
        super.bindModel(modelItem, instant)
        val appModel = modelItem as QuickShortcutInterface
        // Calls super.setIcon directly because this class's setIcon ignores its argument.
        super.setIcon(appModel.getIconDrawable())

        updateLocalColors(currentLocalColors)
    }

    /**
     * The view is sized and measured at twice the screen centre, which is the full screen size, so
     * it is ready before dragging starts.
     */
    fun createShortcutView(screenCenter: Point): ShortcutView {
        val context: Context = context

        val appModel: QuickShortCutModel = AppComponents.get(context).getLauncherApps()
            .getUpdatedModel(this.quickShortCutModel) as QuickShortCutModel

        return ShortcutView.create(context, appModel).apply {
            val menuMargin: Int = screenCenter.x * 2
            val maxItemHeight: Int = screenCenter.y * 2
            layoutParams = ViewGroup.LayoutParams(menuMargin, maxItemHeight)
            measure(
                View.MeasureSpec.makeMeasureSpec(menuMargin, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxItemHeight, View.MeasureSpec.EXACTLY)
            )
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val icon = getMainIcon() ?: return

        val size = iconSize
        icon.setBounds(0, 0, size, size)
        val pivot = size / 2f

        val scale = iconScale
        val save = canvas.save()
        canvas.translate(iconX, iconY)
        canvas.scale(scale, scale, pivot, pivot)
        try {
            icon.draw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    override fun getIconRect(): Rect {
        throw NotSupportedException()
    }


    /**
     * Locked workspaces never start a drag. Any failure while building the drag view is reported
     * but still consumes the long click.
     */
    override fun performLongClick(): Boolean {
        val context: Main = context as Main
        if (AppPreferences.get(context).isWorkspaceLocked()) {
            return false
        }

        ViewFeedback.perform(this)

        try {
            val screenCenter: Point = context.getScreenCenter()

            prepareForDrag()
            val shortcutView: ShortcutBase = createShortcutView(screenCenter)
            shortcutView.setLocalColors(currentLocalColors)

            val x = screenCenter.x
            val y = screenCenter.y

            // Gives the touch offset from the screen centre, so the dragged view stays under the
            // finger.
            val menuMargin: Int = touchX.toInt() - x
            val maxItemHeight: Int = touchY.toInt() - y
            context.startDrag(shortcutView, menuMargin, maxItemHeight, x, y)
        } catch (e: Exception) {
            ErrorReporter.report(e)
            e.printStackTrace()
        }

        return true
    }

    /**
     * setIcon(null) here hits this class's no-op override.
     */
    override fun onDetachedFromWindow() {
        setIcon(null)
        setSmallIcon(null)
        setOnTouchListener(null)
        setOnClickListener(null)
        setOnLongClickListener(null)
        super.onDetachedFromWindow()
    }

    override fun onLayout(
        changed: Boolean, left: Int, top: Int, right: Int, bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)

        val size = iconSize
        val iconTop: Float = (height - size) / 2f
        val scrollX: Int = scrollX
        // The icon sits at startPadding from the left when isRight is true, and flush to the right
        // edge otherwise. Both include the current scrollX.
        if (isRight) {
            iconX = scrollX + startPadding.toFloat()
            iconY = iconTop
        } else {
            iconX = scrollX + (width - size * iconScale - startPadding)
            iconY = iconTop
        }
    }

    companion object Companion {
        /**
         * Shared scratch rect. It is safe only because openShortcut runs on the UI thread through
         * postDelayed.
         */
        private val tmpRect = Rect()

        fun create(
            context: Context,
            quickShortcutItem: QuickShortCutModel
        ): AppShortCutListItem {
            val listItem = LayoutInflater.from(context)
                .inflate(LayoutResources.no_notification_list_item, null, false)
                    as AppShortCutListItem

            listItem.bindModel(quickShortcutItem)
            listItem.setIsRight(false)
            return listItem
        }

        private fun openShortcut(
            from: AppShortCutListItem,
            item: QuickShortcutInterface
        ) {
            val l = from.left
            tmpRect.set(l, from.top, l + from.width, from.bottom)

            val context = from.context

            val launcherApps = AppComponents.get(context).getLauncherApps()
            launcherApps.startShortcut(
                from,
                tmpRect, item,
                LaunchOptions.fromView(from)
                    .toBundle()
            )
        }
    }
}
