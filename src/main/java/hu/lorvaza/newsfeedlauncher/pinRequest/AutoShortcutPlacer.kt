/*
 * Places a requested pin item on a specific launcher workspace page once the activity is resumed
 * and that page is built. runWhenResumed either starts at once or waits for the lifecycle's
 * onResume, and startPlacement optionally scrolls the pager to the target page. Placement waits
 * for the scroll to finish through the page-change callbacks, then run() polls frame by frame
 * until the matching restored page exists. placeWidget then searches that page for a free area,
 * places the item, and reports the outcome to the request.
 */
package hu.lorvaza.newsfeedlauncher.pinRequest

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.database.repositories.WorkspaceRepository
import hu.lorvaza.newsfeedlauncher.workspace.CellSearchResult
import hu.lorvaza.newsfeedlauncher.workspace.ItemPlacer
import hu.lorvaza.newsfeedlauncher.workspace.WorkspacePage
import kotlinx.coroutines.launch

internal class AutoShortcutPlacer(
    private val activity: Main,
    private val request: PinRequest,
    private val placement: GridPlacement,
    private val reopenOnResume: Boolean,
) : Runnable,
    DefaultLifecycleObserver,
    ViewPager.OnPageChangeListener {

    /**
     * Set only in startPlacement, so run and scheduleRun must not be called before it.
     */
    private lateinit var pager: ViewPager

    private val dao: WorkspaceRepository = (activity.application as NewsFeedApplication).workspaceRepository
    /**
     * Tracks the latest pager state so onPageSelected can tell whether a scroll is still settling.
     */
    private var scrollState: Int = ViewPager.SCROLL_STATE_IDLE
    /**
     * Packs two 32-bit halves into one Long: the upper half is 2 and the lower half is 2, read
     * back below with shr 32 and toInt.
     */
    private val spanSize: Long = (2L shl 32) + 2

    /**
     * Converts the placement span into pixels from the page's widget cell size, e.g. spanX 3 with
     * 100 px cells gives 300 px.
     */
    private fun placeWidget(page: WorkspacePage) {
        val cellSize = page.getWidgetCellSize()
        val widthPx = placement.spanX * cellSize.x
        val heightPx = placement.spanY * cellSize.y

        val searchResult = CellSearchResult.obtain()
        page.findVacantCell(
            null,
            widthPx,
            heightPx,
            2,
            2,
            (spanSize shr 32).toInt(),
            spanSize.toInt(),
            searchResult
        )

        // The item is placed only when a vacant cell was found, and failure shows a toast.
        val success = searchResult.found && tryBindWidget(page)
        notifyResult(success)
        if (!success) {
            Toast.makeText(
                page.context,
                R.string.widget_can_not_be_placed,
                Toast.LENGTH_SHORT
            )
                .show()
        }

        // The pooled search result is returned to the pool on both the success and failure paths.
        searchResult.recycle()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // NO-OP
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
        // 0: the pager is idle
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            scheduleRun()
        }
    }

    override fun onPageSelected(position: Int) {
        // 2: the pager is still settling
        if (scrollState != ViewPager.SCROLL_STATE_SETTLING) {
            scheduleRun()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // The observer was registered by runWhenResumed, and startPlacement removes it, so this
        // fires at most once per registration.
        startPlacement()
    }

    fun runWhenResumed() {
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            startPlacement()
        } else if (!activity.isDestroyed) {
            activity.lifecycle.addObserver(this)
        }
    }

    fun startPlacement() {
        // Removing the observer first stops a later onResume from starting placement a second
        // time.
        activity.lifecycle.removeObserver(this)
        pager = activity.findViewById(R.id.pager)
        if (reopenOnResume) {
            activity.showDefaultPage()
        }
        // The listener is attached only when the pager must actually move; otherwise placement is
        // attempted immediately.
        if (request.scrollToPage && pager.getCurrentItem() != placement.page) {
            pager.addOnPageChangeListener(this)
            pager.setCurrentItem(placement.page)
        } else {
            run()
        }
    }

    private fun notifyResult(success: Boolean) {
        // The callbacks run on the repository's coroutine scope instead of the calling thread.
        dao.getScope().launch {
            if (success) {
                request.onPlaced()
            } else {
                request.onPlacementFailed()
            }
        }
    }

    private fun tryBindWidget(page: WorkspacePage): Boolean {
        var isSuccess = false
        try {
            when (val target = request.target) {
                is DirectPinTarget -> {
                    ItemPlacer.placeAppItem(
                        page,
                        target.app,
                        placement.spanX,
                        placement.spanY,
                        true,
                        true
                    )
                }
                is StoredPinTarget -> {
                    // A missing stored item makes !! throw, which the catch below turns into a
                    // false result.
                    val info = dao.findItem(target.itemId)!!
                    ItemPlacer.placeLauncherItem(
                        page,
                        info,
                        (activity.application as NewsFeedApplication).appsProvider.getApps(),
                        placement.spanX,
                        placement.spanY,
                        true,
                        true
                    )
                }
                else -> return isSuccess
            }
            isSuccess = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isSuccess
    }

    override fun run() {
        // Runs in a loop until placement succeeds: a page that is missing or not yet restored
        // causes a repost for the next frame.
        if (pager.childCount >= placement.page) {
            val count = pager.childCount
            for (i in 0 until count) {
                val child = pager.getChildAt(i)
                if (child is WorkspacePage && child.pageIndex == placement.page) {
                    if (child.restored) {
                        placeWidget(child)
                        return
                    }
                    break
                }
            }
        }
        // The target page is not ready yet, try again on the next frame
        pager.postOnAnimation(this)
    }

    private fun scheduleRun() {
        val pager = pager
        // The listener is removed after the current callback dispatch has finished
        pager.post { pager.removeOnPageChangeListener(this) }
        run()
    }
}
