/*
 * Shows one quick shortcut as a list row that draws the shortcut's icon itself, and lets the user
 * launch or drag it. bindModel stores the model and its icon drawable. updateLocalColors tints
 * that drawable and keeps the colors, so a later bind applies them again. setIsRight picks which
 * side gets the wide padding, and onLayout places the icon on that side for draw to use. A tap
 * clears the click listener and then opens the shortcut after a short delay through the
 * application's shortcut launcher; a long press builds a full-screen copy of the shortcut and
 * hands it to the host activity's drag.
 */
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

import android.app.ActivityOptions

import hu.lorvaza.newsfeedlauncher.CrashLogger
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.NotSupportedOperationException
import hu.lorvaza.newsfeedlauncher.R

import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.models.QuickShortCutModel
import hu.lorvaza.newsfeedlauncher.models.QuickShortcutInterface
import hu.lorvaza.newsfeedlauncher.theme.LocalColorHelper
import hu.lorvaza.newsfeedlauncher.utils.HapticUtils

class AppShortCutListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppIconBase(context, attrs, defStyleAttr) {

    /**
     * Gap between the view edge and the icon, used by onLayout on whichever side the icon sits.
     */
    private val startPadding: Int = resources.getDimensionPixelSize(R.dimen.icon_padding_start)

    // The main icon is drawn at this size.
    private val halfIconSize: Int =
        resources.getDimensionPixelSize(R.dimen.icon_size).also { iconSize = it } / 2
    /**
     * Two icon sizes: a 48 px icon gives a half of 24 and a wide spacing of 96.
     */
    private val wideSpacing: Int = halfIconSize * 4
    private val verticalSpacing: Int = resources.getDimensionPixelSize(R.dimen.icon_vertical_spacing)

    // The shortcut's own icon and its scale, drawn by this view beside the label.
    private var mainIcon: Drawable? = null
    private val iconScale: Float = 1f
    /**
     * Last non-null colors, kept so bindModel can tint each newly bound icon the same way.
     */
    private var currentLocalColors: SparseIntArray? = null

    /**
     * True puts both the wide padding and the icon on the left; false puts both on the right.
     */
    private var isRight: Boolean = false

    /**
     * Icon position in view coordinates, set in onLayout and read in draw.
     */
    private var iconX: Float = 0f
    private var iconY: Float = 0f

    /**
     * Throws ClassCastException if the bound model is not a QuickShortCutModel.
     */
    private val quickShortCutModel: QuickShortCutModel
        get() = appModel as QuickShortCutModel

    init {
        setIsRight(false)
    }

    /**
     * Both this and getIconRect throw, so this row cannot report its icon bounds to callers.
     */
    override fun fillIconRect(rect: Rect) {
        throw NotSupportedOperationException()
    }

    fun refreshAppState() {
        // not a real application
    }

    fun refreshAppExtras() {
        // not a real application
    }

    fun refreshAppDetails() {
        // not a real application
    }

    /**
     * Null leaves both the stored colors and the icon's tint unchanged.
     */
    fun updateLocalColors(localColors: SparseIntArray?) {
        if (localColors == null) return

        currentLocalColors = localColors
        mainIcon?.let {
            LocalColorHelper.tint(it, localColors)
        }
    }

    /**
     * Setting is ignored. Reading returns a mutated copy, so tinting the result never changes the
     * shared drawable.
     */
    override var icon: Drawable?
        get() = mainIcon?.constantState?.newDrawable()?.mutate()
        set(drawable) {
            // ignored
        }

    override fun setTextAlpha(alpha: Float) {
        // ignored
    }

    // A tap (the base class's click listener) opens the shortcut.
    override fun launch() = launchShortcut(appModel)

    fun launchShortcut(itemInfo: AppModel?) {
        // Models that are not shortcuts, including null, are ignored.
        val shortcut = itemInfo as? QuickShortcutInterface ?: return

        // Removing the listener stops further taps from queueing another launch; nothing in this
        // class sets it again.
        setOnClickListener(null)

        // The shortcut opens 200 ms later, posted on the view's handler.
        postDelayed({
            openShortcut(this, shortcut)
        }, 200L)
    }

    fun setIsRight(isRight: Boolean) {
        this.isRight = isRight
        // With a 24 px half size, the right-aligned row gets left 96 and right 24, and the default
        // gets the reverse; top and bottom add half the vertical spacing to the half icon size.
        val left = if (isRight) wideSpacing else halfIconSize
        val right = if (isRight) halfIconSize else wideSpacing
        setPadding(left, halfIconSize + verticalSpacing / 2, right, halfIconSize + verticalSpacing / 2)
        // invalidate redraws the icon, and requestLayout reruns onLayout, which moves the icon to
        // the new side.
        invalidate()
        requestLayout()
    }

    override fun bindModel(appModel: AppModel?, animate: Boolean) {
        super.bindModel(appModel, animate)
        // Throws if the model is null or not a shortcut, so this view can only be bound to
        // shortcut models.
        val shortcut = appModel as QuickShortcutInterface
        // Sets mainIcon directly because this class's icon setter ignores its argument.
        mainIcon = shortcut.getIconDrawable()

        // Applies the stored colors to the new drawable; until any colors arrive, the drawable is
        // left untinted.
        updateLocalColors(currentLocalColors)
    }

    fun createShortcutView(screenCenter: Point): AppIconBase {
        val context: Context = context

        // Asks the launcher for a fresh copy of this row's model rather than reusing the bound
        // one.
        val appModel: QuickShortCutModel = (context.applicationContext as NewsFeedApplication).shortcutLauncher
            .getUpdatedModel(this.quickShortCutModel)

        return AppIconFactory.create(context, appModel, null).apply {
            // Screen size is taken as twice the center: a center of (540, 1170) gives a 1080 by
            // 2340 view, measured exactly so it has its size before the drag starts.
            val screenWidth: Int = screenCenter.x * 2
            val screenHeight: Int = screenCenter.y * 2
            layoutParams = ViewGroup.LayoutParams(screenWidth, screenHeight)
            measure(
                View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY)
            )
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Nothing extra is drawn until a model with an icon is bound.
        val icon = mainIcon ?: return

        val size = iconSize
        icon.setBounds(0, 0, size, size)
        // Scaling pivots on the icon's center, after the translate moves the origin to its layout
        // position.
        val pivot = size / 2f

        val scale = iconScale
        val save = canvas.save()
        canvas.translate(iconX, iconY)
        canvas.scale(scale, scale, pivot, pivot)
        try {
            icon.draw(canvas)
        } finally {
            // restoreToCount in finally keeps the canvas state balanced even if the drawable
            // throws.
            canvas.restoreToCount(save)
        }
    }

    override fun getIconRect(): Rect {
        throw NotSupportedOperationException()
    }


    /**
     * Any failure while building the drag view is reported but still consumes the long click.
     */
    override fun performLongClick(): Boolean {
        // The cast sits outside the try, so a host that is not Main throws instead of being
        // logged.
        val context: Main = context as Main

        HapticUtils.performFeedback(this)

        try {
            val screenCenter: Point = context.getScreenCenter()

            prepareForDrag()
            val shortcutView: AppIconBase = createShortcutView(screenCenter)

            val x = screenCenter.x
            val y = screenCenter.y

            // Offset of the finger from the screen center: a touch at (100, 300) with center (540,
            // 1170) gives (-440, -870).
            val offsetX: Int = touchX.toInt() - x
            val offsetY: Int = touchY.toInt() - y
            context.startDrag(shortcutView, offsetX, offsetY, x, y)
        } catch (e: Exception) {
            CrashLogger.log(e)
            e.printStackTrace()
        }

        // Always true, so the long click counts as handled even when the drag could not start.
        return true
    }

    /**
     * icon = null here hits this class's no-op override.
     */
    override fun onDetachedFromWindow() {
        icon = null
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
        // The icon is centered vertically; scrollX is added so it stays fixed in the visible area
        // when the view's content scrolls.
        val iconTop: Float = (height - size) / 2f
        val scrollX: Int = scrollX
        if (isRight) {
            iconX = scrollX + startPadding.toFloat()
            iconY = iconTop
        } else {
            // Default right-aligned case: width 400, size 48 and start padding 16 give an iconX of
            // 336.
            iconX = scrollX + (width - size * iconScale - startPadding)
            iconY = iconTop
        }
    }

    companion object Companion {
        /**
         * One rectangle shared by every instance and overwritten on each open.
         */
        private val tmpRect = Rect()

        fun create(
            context: Context,
            quickShortcutItem: QuickShortCutModel
        ): AppShortCutListItem {
            val listItem = LayoutInflater.from(context)
                .inflate(R.layout.no_notification_list_item, null, false)
                    as AppShortCutListItem

            // Padding is reset to the default side after binding.
            listItem.bindModel(quickShortcutItem)
            listItem.setIsRight(false)
            return listItem
        }

        private fun openShortcut(
            from: AppShortCutListItem,
            item: QuickShortcutInterface
        ) {
            val left = from.left
            // Bounds are in the parent's coordinates, built from left, top, width and bottom.
            tmpRect.set(left, from.top, left + from.width, from.bottom)

            val context = from.context

            val shortcutLauncher = (context.applicationContext as NewsFeedApplication).shortcutLauncher
            val shortcut = item.shortcutInfo
            // The scale-up animation starts from the whole row.
            shortcutLauncher.startShortcut(
                shortcut.`package`, shortcut.id,
                tmpRect,
                ActivityOptions.makeScaleUpAnimation(from, 0, 0, from.width, from.height)
                    .toBundle(), shortcut.userHandle
            )
        }
    }
}
