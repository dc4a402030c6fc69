/*
 * Dock row of the launcher's icon grid. The grid is twice the configured span count wide and two
 * rows tall, and it holds an all-apps button at column spanCount − 1. Columns next to that button
 * are refused to apps, folders and placement checks, but only while the button is attached here.
 * The button is inflated on construction, rebuilt on refresh and after stored items are shown, and
 * is coloured from the wallpaper service. System insets grow the dock's height and bottom padding
 * from the padding it was created with.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.Px
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.LauncherWallpaperService
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.workspace.ItemSizeParam
import hu.lorvaza.newsfeedlauncher.utils.HapticUtils
import hu.lorvaza.newsfeedlauncher.utils.removeWithParent
import hu.lorvaza.newsfeedlauncher.workspace.ItemInfo as AppItemInfo
import androidx.core.graphics.Insets as SystemInsets

class DockLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : IconGridLayout(
    context,
    attrs,
    defStyleAttr,
    defStyleRes,
    0
) {

    /**
     * The service is read through the lazy below, so the application is looked up only on first
     * use.
     */
    private inline val launcherWallpaperService: LauncherWallpaperService
        get() = lazyWallpaperService.value

    private var allAppsButton: AllAppsButton? = null

    /**
     * This must stay declared above init. Kotlin runs initializers in order, and init already
     * reads the wallpaper colour through addAllAppsButton.
     */
    private val lazyWallpaperService = lazy {
        (context.applicationContext as NewsFeedApplication).wallpaperService
    }

    /**
     * Padding from XML, captured once so inset updates rebuild from it rather than stacking.
     */
    @get:Px
    private val bottomPadding: Int

    private val lastIndex: Int

    init {
        val spanCount = appSettings.getDockSpanCount()
        // For example, span count 5 gives a 10 × 2 grid and lastIndex 4.
        gridSize = Point(2 * spanCount, 2)
        bottomPadding = this.paddingBottom
        lastIndex = spanCount - 1
        addAllAppsButton()
    }

    /**
     * With lastIndex 4 this blocks columns 3, 4 and 5, only while the button is attached to this
     * layout.
     */
    private fun isNearHomeButton(x: Int) = hasVisibleHomeButton && x in (lastIndex - 1)..(lastIndex + 1)

    @SuppressLint("InflateParams")
    private fun addAllAppsButton() {
        // Any earlier button is detached first. If the setting hides the button, the field keeps
        // its old reference, which is why hasVisibleHomeButton also checks the parent.
        allAppsButton.removeWithParent()

        if (appSettings.isAllAppsButtonHidden()) {
            return
        }

        val displaySize = iconSize

        // Inflated against this layout without attaching, so attachAllAppsButton adds it only
        // after its grid params are set.
        allAppsButton = (LayoutInflater.from(context)
            .inflate(
                R.layout.application_icon_home,
                this,
                false
            ) as AllAppsButton).apply {
                contentDescription = resources.getString(R.string.app_list_button)
                this.setColor(launcherWallpaperService.isLightWallpaper)
                setOnClickListener(::onAllAppsButtonClick)
                layoutParams = IconGridLayout.LayoutParams(
                    displaySize.x,
                    displaySize.y
                ).apply { setColumn(lastIndex) }
            }
        attachAllAppsButton()
    }

    /**
     * The view's context must be the Main activity; any other context makes this cast throw.
     */
    private fun onAllAppsButtonClick(anchorView: View) {
        (anchorView.context as Main).also { main ->
            HapticUtils.performFeedback(anchorView)
            main.openAllApps()
        }
    }

    /**
     * The parent check prevents adding a view that already has a parent, which Android rejects
     * with an exception.
     */
    private fun attachAllAppsButton() {
        allAppsButton?.let { button ->
            if (button.parent == null) {
                addView(button)
            }
        }
    }

    private inline val hasVisibleHomeButton: Boolean
        get() = allAppsButton.let { it != null && it.parent == this }

    /**
     * Height drops the current padding and adds the base padding plus the new inset. For example,
     * height 200, base padding 10, current padding 58 and inset 24 give 176 with padding 34, so
     * repeated calls replace the inset instead of accumulating it.
     */
    override fun applySystemInsets(systemInsets: SystemInsets) {
        // update padding
        val newBottomPadding = systemInsets.bottom
        layoutParams = layoutParams.apply {
            height =
                layoutParams.height - paddingBottom + bottomPadding + newBottomPadding
        }
        setPadding(
            paddingLeft,
            paddingTop,
            paddingRight,
            bottomPadding + newBottomPadding
        )
    }

    /**
     * Folders aimed at the button's neighbouring columns are dropped silently.
     */
    override fun addAppsFolder(
        apps: List<Pair<AppModel, AppItemInfo>>,
        x: Int,
        y: Int,
        folderName: CharSequence,
        animateIconAppearance: Boolean,
        scaleUpAnimation: Boolean,
        sourceRect: Rect?,
        view: View?,
    ) {
        if (!isNearHomeButton(x)) {
            super.placeAppsFolder(
                apps,
                x,
                y,
                folderName,
                animateIconAppearance,
                true,
                scaleUpAnimation,
                sourceRect
            )
        }
    }

    /**
     * Rebuilds from the current hide setting and wallpaper brightness.
     */
    fun refreshAllAppsButton() {
        addAllAppsButton()
    }

    /** Loading the dock's stored apps clears its views: the all-apps button is put back. */
    override fun onItemsShown() = refreshAllAppsButton()

    /**
     * Excludes both paddings, so the inset padding added above reduces room for icons.
     */
    override fun getAvailableHeight(): Int {
        return layoutParams.height - paddingBottom - paddingTop
    }

    /**
     * Checked before the parent's rules, so the button's columns are never offered.
     */
    override fun isPlaceable(view: View?, gridX: Int, gridY: Int, sizeParam: ItemSizeParam): Boolean {
        if (isNearHomeButton(gridX)) return false
        return super.isPlaceable(view, gridX, gridY, sizeParam)
    }

    /**
     * Does nothing when no button has been created.
     */
    fun setBackGroundLight(isLight: Boolean) {
        allAppsButton?.setColor(isLight)
    }

    /**
     * Like folders, apps aimed near the button are ignored without feedback.
     */
    override fun addApp(
        appModel: AppModel,
        x: Int,
        y: Int,
        showLabel: Boolean,
        scaleUpAnimation: Boolean,
        sourceRect: Rect?,
        view: View?,
    ) {
        if (!isNearHomeButton(x)) {
            super.placeApp(appModel, x, y, showLabel, true, scaleUpAnimation, sourceRect)
        }
    }

}
