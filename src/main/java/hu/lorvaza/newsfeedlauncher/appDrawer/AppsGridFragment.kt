/*
 * Shows a grid of apps inside an AllApps root view and reacts to what happens on it: taps launch
 * apps, long presses open a shortcut popup, and a finger move after the long press turns into a
 * drag. onViewCreated stores the root, the settings, a subclass-built adapter and a broadcast
 * receiver, and onDestroyView unregisters and clears them again. Broadcasts about notifications
 * refresh visible icons or the open popup, and setting changes adjust the grid. Subclasses feed
 * item lists from the view model through applyState.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import hu.lorvaza.newsfeedlauncher.utils.SpacingItemDecoration
import hu.lorvaza.newsfeedlauncher.utils.setPaddings

import hu.lorvaza.newsfeedlauncher.BroadcastEventReceiver
import hu.lorvaza.newsfeedlauncher.AppFeatures.DisplayUtils
import hu.lorvaza.newsfeedlauncher.DrawableRenderer
import hu.lorvaza.newsfeedlauncher.LoadState
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.Toaster
import hu.lorvaza.newsfeedlauncher.customization.IconCustomizationFragment
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout.LayoutParams as IconLayoutParams
import hu.lorvaza.newsfeedlauncher.layouts.QuickShortCutContainer
import hu.lorvaza.newsfeedlauncher.notifications.NotificationKey
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon
import hu.lorvaza.newsfeedlauncher.workspace.AppIconBase
import hu.lorvaza.newsfeedlauncher.workspace.AppIconFactory
import hu.lorvaza.newsfeedlauncher.workspace.AppIconListener
import hu.lorvaza.newsfeedlauncher.workspace.DragShadow
import hu.lorvaza.newsfeedlauncher.workspace.DragStartCallback
import hu.lorvaza.newsfeedlauncher.workspace.WorkspaceItem

/**
 * Subclasses supply the adapter through createAdapter and push view-model results through
 * applyState.
 */
abstract class AppsGridFragment : Fragment(), AppIconListener,
    BroadcastEventReceiver.BroadcastEventListener, View.OnClickListener,
    QuickShortCutContainer.OnCloseListener {
    lateinit var adapter: AppDrawerAdapter

    /**
     * Nothing in this class assigns it, so it must be set before it is read, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: AllAppsViewModel

    /**
     * Set in onViewCreated and nulled in onDestroyView; the !! uses below assume a live view.
     */
    var allApps: AllApps? = null
        private set
    /**
     * Cleared after unregistering so that a recreated view registers a fresh receiver.
     */
    var broadcastReceiver: BroadcastEventReceiver? = null
        private set
    lateinit var appSettings: AppSettings
        private set

    /**
     * Passed to register in onViewCreated; onBroadcastReceived matches these same action strings.
     */
    private val eventTypes = arrayOf(
        "app.BroadcastEvent.TYPE_NOTIFICATION_FULL_REFRESH",
        "app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH",
        "app.BroadcastEvent.TYPE_NOTIFICATION_REFRESH",
        "app.BroadcastEvent.TYPE_SETTING_CHANGED"
    )

    private fun updateColumnCount(intent: Intent) {
        val settingKey = intent.getStringExtra("setting")
        // Only the column-count setting and the icon settings are handled; other setting changes are ignored here.
        if ("pref_desktop_col_num" == settingKey) {
            // With no view the grid is null and the null-aware calls make the whole branch do
            // nothing.
            val grid = view?.findViewById<AllAppsGrid>(R.id.list)
            val layoutManager = grid?.layoutManager
            (layoutManager as? GridLayoutManager)?.setSpanCount(appSettings.columnCount)
        } else if (settingKey in AppIconBase.ICON_SETTINGS) {
            // Rebinding every item lets a changed icon setting redraw all icons.
            view?.findViewById<AllAppsGrid>(R.id.list)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only attached children are visited, so off-screen items pick up changes when they are bound
     * again. A null key refreshes every AppIcon; otherwise only icons whose NotificationKey hash
     * equals the key are refreshed.
     */
    private fun refreshIcons(pkgUserKey: Int?) {
        requireView().findViewById<AllAppsGrid>(R.id.list).run {
            repeat(childCount) { index ->
                val childView = getChildAt(index)
                if (childView is AppIcon) {
                    if (pkgUserKey == null || (NotificationKey.of(childView.appModel).hashCode() == pkgUserKey)) {
                        childView.refreshNotifications()
                    }
                }
            }
        }
    }

    private fun refreshNotifications() {
        // With no popup open, findViewById returns null, the type check fails and nothing is
        // updated.
        val cardView = allApps!!.findViewById<CardView?>(R.id.popUp)
        if (cardView is QuickShortCutContainer) {
            val notificationRepository = (requireContext().applicationContext as NewsFeedApplication).notificationRepository
            val notifications = notificationRepository.notifications
            cardView.updateNotifications(notifications)
        }
    }

    override fun onBroadcastReceived(intent: Intent) {
        when (intent.action) {
            "app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH" -> {
                // A missing extra reads as 0 and is ignored, so a key whose value happens to be 0
                // is ignored too.
                val pkgUserKey = intent.getIntExtra("pkgUserKey", 0)
                if (pkgUserKey != 0) {
                    refreshIcons(pkgUserKey)
                }
            }
            "app.BroadcastEvent.TYPE_NOTIFICATION_REFRESH" -> refreshNotifications()
            "app.BroadcastEvent.TYPE_NOTIFICATION_FULL_REFRESH" -> refreshIcons(null)
            "app.BroadcastEvent.TYPE_SETTING_CHANGED" -> updateColumnCount(intent)
        }
    }

    /**
     * Called once per view creation in onViewCreated.
     */
    abstract fun createAdapter(): AppDrawerAdapter

    /**
     * Reading this before onViewCreated throws, because adapter is lateinit.
     */
    val isFilteredAdapter: Boolean
        get() = adapter is AllAppsAdapter

    protected fun applyState(loadState: LoadState<AppDrawerState>) {
        // Loading or failed states are ignored, so the current list stays on screen.
        val state = (loadState as? LoadState.Success)?.data ?: return
        // Fast scrolling is enabled only for the sort by name; every other mode turns it off.
        val fastScrollEnabled = state.mode == AllAppsViewModel.SORT_BY_NAME

        val grid = view?.findViewById<AllAppsGrid>(R.id.list)

        // A scroll back to the top is queued only when the mode change flips fast scrolling. For
        // example, leaving the sort by name turns it off and returns to the top, while
        // resubmitting in the same mode keeps the position.
        val scrollToTop = if (grid != null && fastScrollEnabled != grid.fastScrollEnabled) {
            grid.fastScrollEnabled = fastScrollEnabled
            ScrollToTop(grid)
        } else null

        if (scrollToTop != null) {
            // ScrollToTop is passed as the submitList callback, so it runs with the new list
            // rather than the old one.
            adapter.submitList(state.items, scrollToTop)
        } else {
            adapter.submitList(state.items)
        }
    }

    fun resetScroll() {
        // Any failure, such as requireView throwing when there is no view, is printed and
        // swallowed.
        try {
            requireView().findViewById<AllAppsGrid>(R.id.list).run {
                setScrollState(true)
                scrollToPosition(0)
                onScrollReset()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun startDrag(view: View, touchEventX: Float, touchEventY: Float) {
        val context = requireContext()
        val screenSize = DisplayUtils.getScreenSize(context)
        val dragX: Float
        val dragY: Float
        // -1 in either coordinate means there is no touch position, so the screen centre is used
        // instead, e.g. 540,1170 on a 1080x2340 screen.
        if ((touchEventX == -1f) || (touchEventY == -1f)) {
            dragX = screenSize.x / 2f
            dragY = screenSize.y / 2f
        } else {
            dragX = touchEventX
            dragY = touchEventY
        }
        val draggedIcon = when (view) {
            is AppIconBase -> {
                view
            }
            else -> {
                // The view is otherwise expected to sit inside an icon; any other parent throws
                // ClassCastException.
                view.parent as AppIconBase
            }
        }
        // A plain app icon gets a fresh AppIcon as its shadow, while any other item (a shortcut row)
        // gets a view built from its own model.
        val dragShadow = if (draggedIcon is AppIcon) {
            AppIcon(context)
        } else {
            AppIconFactory.create(
                context,
                draggedIcon.appModel,
                this
            )
        }
        // The shadow is laid out at full screen size with its text hidden while the preview is
        // drawn; its text is shown again after the drag starts.
        val shadowPreview = dragShadow.let { shadow ->
            shadow.appModel = draggedIcon.appModel
            shadow.layoutParams =
                IconLayoutParams(screenSize.x, screenSize.y)
            shadow.measure(
                View.MeasureSpec.makeMeasureSpec(
                    screenSize.x,
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(screenSize.y, View.MeasureSpec.EXACTLY)
            )
            shadow.layout(0, 0, screenSize.x, screenSize.y)
            shadow.setTextAlpha(0f)

            // Get shadow bitmap
            val dimens = screenSize.x * 3
            val canvas = Canvas()
            val renderer = DrawableRenderer.newInstance(context)
            // Multiplying by black turns the icon into a black silhouette that keeps its alpha; !!
            // throws if the shadow has no icon.
            val shadowBitmap = shadow.icon!!.run {
                setBounds(0, 0, dimens, dimens)
                colorFilter =
                    PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
                renderer.createBitmap(this, 1f, 1f, false)
            }
            // A null bitmap skips the glow, and the drawable is then built without a bitmap.
            if (shadowBitmap != null) {
                renderer.drawGlow(shadowBitmap, canvas)
            }
            BitmapDrawable(resources, shadowBitmap)
                .run {
                    // The white tint recolours the silhouette before DragShadow wraps it.
                    setTint(Color.WHITE)
                    DragShadow.create(context, this)
                }.also {
                    it.layoutParams =
                        IconLayoutParams(screenSize.x, screenSize.y)
                }
        }
        // The system shadow comes from dragShadow, while the preview and touch point go to
        // DragStartCallback.
        val dragShadowBuilder = View.DragShadowBuilder(dragShadow)
        (requireActivity() as Main).prepareForDrag()
        // No local state and no flags are passed with the drag.
        ViewCompat.startDragAndDrop(
            draggedIcon,
            null,
            dragShadowBuilder,
            DragStartCallback(dragShadow, shadowPreview, dragX, dragY, null),
            0
        )
        dragShadow.setTextAlpha(1f)
        // Grid scrolling is turned back on here after onLongClick turned it off.
        this.view!!.findViewById<AllAppsGrid>(R.id.list).setScrollState(true)
    }

    override fun dismissPopUp() {
        // Re-enables the scrolling that onLongClick turned off; with no popup open, only this step
        // has an effect.
        requireView().findViewById<AllAppsGrid>(R.id.list).setScrollState(true)
        allApps?.findViewById<View?>(R.id.popUp)?.let {
            allApps?.removeView(it)
        }
    }

    override fun openIconEditor(appModel: AppModel) {
        // The editor is shown first, then the popup is removed.
        IconCustomizationFragment.newInstance(appModel).show(parentFragmentManager, "ICON_EDITOR")
        dismissPopUp()
    }

    override fun onClick(v: View) {
        // Taps on the icon itself or on a direct child of it launch the app; other views are
        // ignored.
        try {
            when {
                v is AppIconBase -> {
                    v.launch()
                }
                v.parent is AppIconBase -> {
                    (v.parent as AppIconBase).launch()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If the view has already been destroyed, allApps!! throws inside this handler.
            Toaster.makeText(allApps!!.context, R.string.cant_start_application, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        // Cleanup happens before super so that requireContext and view are still available.
        broadcastReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
        broadcastReceiver = null
        allApps = null
        view?.run {
            findViewById<AppCompatTextView>(R.id.applications_text)?.setOnClickListener(null)
            findViewById<AppCompatImageButton?>(R.id.button_play_store)?.setOnClickListener(null)
        }
        super.onDestroyView()
    }

    override fun onLongClick(view: View): Boolean {
        // A tap on a child of an AppIcon is treated as a tap on the icon.
        val viewToCheck = when (view.parent) {
            is AppIcon -> view.parent as View
            else -> view
        }
        // Other views do nothing, yet the long click is still consumed because the method returns
        // true.
        if (viewToCheck is AppIcon) {
            requireView().findViewById<AllAppsGrid>(R.id.list).setScrollState(false)
            // The moves that follow stay with the icon (a move drags it in onTouch), not with the panes.
            viewToCheck.parent.requestDisallowInterceptTouchEvent(true)
            viewToCheck.createContextContainer(
                viewToCheck.context
            ).run {
                // The popup is attached to the root and reports closing back to this fragment,
                // whose onClose dismisses it.
                allApps!!.addView(this)
                setOnCloseListener(this@AppsGridFragment)
            }
        }
        return true
    }

    override fun onItemAction(view: View, item: WorkspaceItem?, flag: Boolean) {
    }

    override fun onClose() = dismissPopUp()

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // A move past the touch slop after the long press that opened the popup drags the app.
        val icon = v as AppIconBase
        // Triggers only while a popup is open and the finger has moved past the slop from the
        // recorded touch point. For example, with a 24 px slop a move of (20,20) has a distance of
        // about 28.3 and starts a drag. Otherwise false leaves the event to other handlers.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && allApps?.findViewById<View?>(R.id.popUp) != null
            && Math.hypot((event.x - icon.touchX).toDouble(), (event.y - icon.touchY).toDouble()) > ViewConfiguration.get(v.context).scaledTouchSlop) {
            dismissPopUp()
            startDrag(v, event.x, event.y)
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root view must be an AllApps, otherwise the cast throws.
        val allApps = view as AllApps
        this.allApps = view

        view.findViewById<View>(R.id.icon_group).let { iconGroup ->
            iconGroup.setPaddings(right = true)
        }
        val context = allApps.context

        // Must be set before the grid setup below and before any setting broadcast reads
        // columnCount.
        appSettings = AppSettings.getInstance(context)

        this.adapter = createAdapter()

        val receiver = BroadcastEventReceiver(this)
        receiver.register(
            context,
            eventTypes
        )
        this.broadcastReceiver = receiver

        // Grid view
        requireView().findViewById<AllAppsGrid>(R.id.list).run {
            setHasFixedSize(true)
            // The span count starts from the setting; later changes arrive through
            // updateColumnCount.
            layoutManager = GridLayoutManager(context, appSettings.columnCount)
            // Divider
            val dividerHeight = context.resources.getDimensionPixelSize(R.dimen.all_apps_divider_height)
            addItemDecoration(SpacingItemDecoration(dividerHeight))

            this.setPaddings(left = true)

            // Gives ScrollStateListener control over change animations while scrolling.
            addOnScrollListener(ScrollStateListener())
            adapter = this@AppsGridFragment.adapter
        }
    }

    /**
     * An empty grid has no children, so the scroll is skipped.
     */
    private class ScrollToTop(private val grid: AllAppsGrid) : Runnable {
        override fun run() {
            val childCount = grid.childCount
            if (childCount > 0) {
                grid.scrollToPosition(0)
            }
        }
    }

    /**
     * Change animations run only while the grid is idle; when scrolling starts, animations already
     * running are ended at once.
     */
    class ScrollStateListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            (recyclerView.itemAnimator as? SimpleItemAnimator)?.run {
                val stopped = newState == RecyclerView.SCROLL_STATE_IDLE
                supportsChangeAnimations = stopped
                if (!stopped && isRunning) endAnimations()
            }
        }
    }
}
