/*
 * Lays out the launcher dock as a workspace grid that is twice the column count wide and two rows
 * high. In "zoom" dock mode it can host a home button, and every add path refuses items whose x
 * index lands on the cells that button blocks. With rounded corners on, it draws itself inside a
 * rounded clip path. That clip is filled with the matching slice of the wallpaper, or with a
 * translucent theme color, before the children are drawn. The clip is rebuilt on each size change,
 * and the wallpaper bitmap and offset setters invalidate so the next frame uses them.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withClip
import androidx.core.graphics.withTranslation
import fb.AppInfo
import hu.lorvaza.newsfeedlauncher.models.AppModel
import h0.Insets
import he.CellLayout
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.R
import rf.PathHelper
import rf.ViewUtils
import va.ViewFeedback
import vb.HomeButton
import vb.WorkspaceLayout
import wa.ThemeHelper
import wd.WallpaperRenderer
import y9.WorkspaceItem

class DockLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : WorkspaceLayout(context, attrs, defStyleAttr, defStyleRes, 0) {

    override val maxIconPosY = 0
    private val srcRect = Rect()
    private val dstRect = Rect()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Keeps the theme background's RGB and replaces its alpha: dockOpacity 40 gives
     * (100-40)*255/100 = 153, and the opaque setting gives 255.
     */
    private val backgroundColor = run {
        val opacity =
            if (appSettings.isDockOpaque()) 255 else (100 - appSettings.dockOpacity) * 255 / 100
        ThemeHelper.getTheme(context).backgroundColor and 0x00FFFFFF or (opacity shl 24)
    }
    var wallpaperBitmap: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }
    private val useRoundedCorners = appSettings.hasRoundedCorners()
    private val cornerRadius: Float =
        context.resources.getDimension(R.dimen.dock_corner_radius)
    private val clipPath = Path()

    private var homeButton: HomeButton? = null
    private var backgroundLight = false

    private val wallpaperRenderer = WallpaperRenderer()

    init {
        // Without rounded corners the view does no drawing of its own, so draw() only runs its
        // custom background path when it is needed.
        setWillNotDraw(!useRoundedCorners)
    }

    private val homeButtonIndex: Int

    /**
     * With columnCount 5 the grid is 10x2 and homeButtonIndex is 4. homeButtonIndex is set before
     * addHomeButton(), which reads it for the button's layout params.
     */
    init {
        val gridSize = appSettings.columnCount
        this.gridSize.set(2 * gridSize, 2)
        homeButtonIndex = gridSize - 1

        addHomeButton()
        clipChildren = false
    }

    override val availableHeight: Int
        get() = measuredHeight - paddingBottom - paddingTop

    fun setWallpaperOffset(x: Float, y: Float) {
        wallpaperRenderer.setOffset(x, y)
        invalidate()
    }

    /**
     * Clip, then fill, then super.draw, so the children paint over the background and stay inside
     * the rounded corners.
     */
    override fun draw(canvas: Canvas) {
        if (useRoundedCorners) {
            val clipPath = clipPath
            val wallpaperBitmap = wallpaperBitmap

            canvas.withClip(clipPath) {
                if (wallpaperBitmap != null) {
                    drawWallpaper(canvas, wallpaperBitmap)
                } else {
                    drawColor(backgroundColor)
                }

                super.draw(canvas)
            }
        } else {
            super.draw(canvas)
        }
    }

    override fun addAppModel(
        app: AppModel,
        elementData: WorkspaceItem,
        itemPosX: Int,
        itemPosY: Int,
        highlightNewItem: Boolean
    ) {
        // Items aimed at a blocked cell are dropped silently; the add path at 160 returns false
        // instead.
        if (isHiddenIndex(itemPosX)) return
        super.addAppModel(app, elementData, itemPosX, itemPosY, highlightNewItem)
    }

    override fun addAppInfo(
        app: AppInfo,
        itemPosX: Int,
        itemPosY: Int,
        highlightNewItem: Boolean,
        elementData: WorkspaceItem
    ) {
        if (isHiddenIndex(itemPosX)) return
        super.addAppInfo(app, itemPosX, itemPosY, highlightNewItem, elementData)
    }

    override fun addViewToPosition(child: View?, itemPosX: Int, itemPosY: Int, modifier: Long): Boolean {
        if (isHiddenIndex(itemPosX)) return false
        return super.addViewToPosition(child, itemPosX, itemPosY, modifier)
    }

    override fun addFolder(
        folderItems: List<*>,
        itemPosX: Int,
        itemPosY: Int,
        folderName: CharSequence,
        allowReposition: Boolean,
        useBorrow: Boolean,
        coordinates: Rect?,
        sourceView: View?
    ) {
        if (isHiddenIndex(itemPosX)) return
        super.addFolder(folderItems, itemPosX, itemPosY, folderName, allowReposition, useBorrow, coordinates, sourceView)
    }

    override val shouldNotRestoreWidgets: Boolean
        get() = super.shouldNotRestoreWidgets || !appSettings.restoreWidgetsEnabled()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The clip path is sized from measuredWidth/measuredHeight, so it must follow every size
        // change.
        updateClipPath()
    }

    fun setBackGroundLight(light: Boolean) {
        backgroundLight = light

        val settings = appSettings
        // The button is light when asked for, or when the theme's primary color is white and
        // rounded corners are on.
        val lightness = light || (ThemeHelper.getTheme(context).primaryColor == Color.WHITE &&
                settings.hasRoundedCorners())

        homeButton?.setColor(lightness)
    }

    /**
     * Maps the bitmap over the whole root view, then shifts it up by this view's top. With top =
     * 1800, root row 1800 lands at the dock's y = 0, so the dock shows the wallpaper that is
     * behind it.
     */
    fun drawWallpaper(canvas: Canvas, bitmap: Bitmap) {
        val paint = paint
        val src = srcRect
        val dst = dstRect

        val rootView: View = this.rootView
        val viewWidth = rootView.width
        val viewHeight = rootView.height

        wallpaperRenderer.computeSrcRect(
            srcRect = src,
            bitmap = bitmap,
            viewWidth = viewWidth,
            viewHeight = viewHeight
        )
        dst.set(0, 0, viewWidth, viewHeight)

        canvas.withTranslation(0.0f, -top.toFloat()) {
            drawBitmap(bitmap, src, dst, paint)
        }
    }

    // A visible home button blocks its own cell and the cells on both sides of it.
    fun isHiddenIndex(index: Int): Boolean {
        val homeButtonIndex = homeButtonIndex
        // Returns false for every index unless the button is attached here. With homeButtonIndex
        // 4, indices 3, 4 and 5 return true.
        return (hasVisibleHomeButton && (index == homeButtonIndex - 1 || index == homeButtonIndex || index == homeButtonIndex + 1))
    }

    private val hasVisibleHomeButton: Boolean
        get() = (this.homeButton?.parent === this)

    fun addHomeButton() {
        // Detaching first means a rebuild never leaves an old button attached. Outside "zoom" mode
        // the old instance stays referenced but detached, so it blocks no cells unless
        // attachHomeButton() re-adds it.
        ViewUtils.detach(homeButton)
        val settings = appSettings

        if (settings.dockMode == "zoom") {
            // Width is packed into the upper, height into the lower 32 bits.
            val size = iconSize
            homeButton = HomeButton(context).run {
                contentDescription = resources.getString(R.string.app_list_button)
                val lightness = backgroundLight || (ThemeHelper.getTheme(context).primaryColor == Color.WHITE &&
                        settings.hasRoundedCorners())
                setColor(lightness)

                // Clicks go to the shared companion handler.
                setOnClickListener { view -> onHomeButtonClick(view) }

                layoutParams = CellLayout.LayoutParams((size shr 32).toInt(), size.toInt()).apply {
                    index = homeButtonIndex
                }
                this
            }
            attachHomeButton()
        }
    }

    override fun addApp(
        app: AppInfo,
        itemPosX: Int,
        itemPosY: Int,
        replace: Boolean,
        scale: Boolean,
        coordinates: Rect?,
        sourceView: View?
    ) {
        if (isHiddenIndex(itemPosX)) return
        super.addApp(app, itemPosX, itemPosY, replace, scale, coordinates, sourceView)
    }

    override fun applySystemInsets(systemInsets: Insets) {
        // Nothing to do
    }

    fun updateClipPath() {
        clipPath.run {
            // reset() drops the previous shape so the path only ever holds one rounded rect, with
            // all four corners at cornerRadius.
            reset()
            PathHelper.addRoundRect(
                this,
                measuredWidth.toFloat(),
                measuredHeight.toFloat(),
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius
            )
        }
    }

    fun attachHomeButton() {
        homeButton?.let {
            // Checking the parent avoids adding a view that is already attached, which
            // ViewGroup.addView rejects with an exception.
            if (it.parent == null) {
                addView(it)
            }
        }
    }

    fun refreshHomeButton() {
        // Rebuilds the button from the current settings and theme.
        addHomeButton()
    }

    companion object {
        fun onHomeButtonClick(view: View) {
            // The cast throws unless the view lives in a Main context. Feedback runs before the
            // app list opens.
            val main = view.context as Main
            ViewFeedback.perform(view)
            main.showAppList()
        }
    }

}
