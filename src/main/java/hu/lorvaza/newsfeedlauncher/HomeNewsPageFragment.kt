/*
 * Shows the launcher's news page as a two-column RecyclerView of feed entries, with its adapter,
 * layout manager and background rebuilt from AppSettings and a pull-to-refresh gesture driven by
 * an overscroll decorator. LiveData observers carry data from the activity-scoped
 * NewsFeedViewModel, the feed repository and the network state into the adapter. Each paged list
 * also stores the sync state that syncFeed reads to pick how to start a sync. Setting broadcasts
 * either act at once or set a flag that onResume applies. onViewCreated must run before
 * setupAdapter, which needs the touch callback and the colors prepared there.
 */
package hu.lorvaza.newsfeedlauncher

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils
import hu.lorvaza.newsfeedlauncher.utils.applyInsetsPadding
import hu.lorvaza.newsfeedlauncher.utils.applyTopInsets
import hu.lorvaza.newsfeedlauncher.database.dataSource.NewsFeedDataSource
import hu.lorvaza.newsfeedlauncher.database.dataSource.SyncState
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry
import hu.lorvaza.newsfeedlauncher.layouts.UpdateTextView
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedSyncTask
import hu.lorvaza.newsfeedlauncher.newsFeed.NewsFeedAdapter
import hu.lorvaza.newsfeedlauncher.newsFeed.NewsFeedItemTouchCallback
import hu.lorvaza.newsfeedlauncher.newsFeed.NewsFeedViewHolder
import hu.lorvaza.newsfeedlauncher.newsFeed.NewsReaderActivity
import hu.lorvaza.newsfeedlauncher.newsFeed.ScheduledSync
import hu.lorvaza.newsfeedlauncher.newsFeed.viewModel.NewsFeedViewModel
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.settings.SettingsActivity
import hu.lorvaza.newsfeedlauncher.workspace.HomeScreenPageFragment
import kotlin.math.max
import me.everything.android.ui.overscroll.IOverScrollDecor
import me.everything.android.ui.overscroll.IOverScrollState
import me.everything.android.ui.overscroll.IOverScrollStateListener
import me.everything.android.ui.overscroll.IOverScrollUpdateListener
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import kotlin.math.min

class HomeNewsPageFragment : HomeScreenPageFragment(), View.OnClickListener,
                             IOverScrollStateListener, IOverScrollUpdateListener,
                             NewsFeedItemTouchCallback.OnItemRemovedListener {

    companion object {
        private val TAG: String = HomeNewsPageFragment::class.java.simpleName

        /**
         * Actions the receiver is registered for in onCreate; onBroadcastReceived switches on
         * these same strings, so both places must change together.
         */
        private val BROADCAST_EVENTS = arrayOf(
            "app.BroadcastEvent.TYPE_FEED_LIST_CHOOSE",
            "app.BroadcastEvent.TYPE_SETTING_CHANGED"
        )
    }

    /**
     * Mirrors settings.openNewsInReader; onResume compares against it to spot a changed
     * preference.
     */
    private var openInReader: Boolean = false
    /**
     * Set by card-style or radius setting broadcasts and consumed by onResume, so the adapter is
     * rebuilt only once the page is visible again.
     */
    private var settingsChanged: Boolean = false
    /**
     * Set when an entry is opened and cleared in onResume, so further taps are ignored until the
     * user comes back to this page.
     */
    private var clickLocked: Boolean = false

    private var feedAdapter: NewsFeedAdapter? = null

    private var itemBackgroundColor: Int = 0
    private var itemBorderColor: Int = 0
    /**
     * Overscroll offset in pixels that arms a refresh, read from a dimension resource in
     * onViewCreated.
     */
    private var refreshThreshold: Int = 0
    /**
     * True once a pull has passed refreshThreshold; onOverScrollStateChange consumes it on
     * release.
     */
    private var refreshTriggered: Boolean = false

    lateinit var newsFeedViewModel: NewsFeedViewModel

    private var scrollDecor: IOverScrollDecor? = null
    private var networkConnected: Boolean = false
    private lateinit var settings: AppSettings
    private var itemTouchCallback: NewsFeedItemTouchCallback? = null
    /**
     * Latest sync state taken from the data source of the last valid paged list; null until the
     * first list arrives.
     */
    private var syncState: SyncState? = null
    /**
     * Restored list position waiting to be applied after the first list is submitted, then
     * cleared.
     */
    private var savedListState: Parcelable? = null

    private var scrollTopEnabled = true

    /**
     * Builds a fresh adapter from the current settings and installs it. Data, loading indicator
     * and feed sources carry over, so the swap does not blank the list. Requires a view and a
     * non-null itemTouchCallback, which onViewCreated sets.
     */
    private fun setupAdapter() {
        val ctx = requireContext()
        val cardMode = "card".equals(settings.newsFeedStyle, ignoreCase = true)

        if (cardMode) {
            // add a translucent background to the News feed
            val backgroundColor =
                if (itemBackgroundColor == Color.WHITE) ThemeUtils.resolveColor(
                    ctx,
                    R.attr.flat_newsfeed_item_border
                )
                else ThemeUtils.resolveColor(ctx, R.attr.flat_newsfeed_item_background)
            // Opacity is a percentage mapped to an alpha byte with integer math, e.g. 50 gives
            // 50*255/100 = 127.
            val bg = (settings.newsFeedBackgroundOpacity * 255) / 100
            // Since + binds tighter than infix and, the mask is (bg shl 24) + 0x00FFFFFF: for bg
            // 127 that is 0x7FFFFFFF, which keeps the RGB bits and caps the alpha at 127.
            val bgColor = backgroundColor and (bg shl 24) + 0x00FFFFFF

            requireView().findViewById<FrameLayout>(R.id.newsFeedBackGround)
                .setBackgroundColor(bgColor)
        } else {
            // List mode uses the opaque border color as the page background instead of a
            // translucent one.
            requireView().findViewById<FrameLayout>(R.id.newsFeedBackGround)
                .setBackgroundColor(itemBorderColor)
        }

        val oldAdapter: NewsFeedAdapter? = this.feedAdapter
        val adapter = NewsFeedAdapter(
            ctx,
            this,
            NewsFeedAdapter.Config(
                name = getString(R.string.news_feed),
                cardMode = cardMode,
                itemBackgroundColor = itemBackgroundColor,
                cardRadius = AppUtils.dpToPx(resources, settings.newsFeedCardRadius),
            )
        )
        // Stable ids let RecyclerView match item views across list updates and swipes.
        adapter.setHasStableIds(true)
        if (oldAdapter != null) {
            adapter.setLoadingIndicatorVisible(oldAdapter.isLoadingIndicatorVisible())
            // Reuses the old adapter's current list so the new adapter shows items before the next
            // paged list arrives.
            adapter.submitList(oldAdapter.currentList)
        }
        adapter.setHeaderStyle(settings.newsFeedHeaderStyle)
        adapter.setTitleVisible(settings.newsFeedTitleVisible)
        val newsFeeds =
            ((ctx.applicationContext) as NewsFeedApplication).feedRepository.feeds.value

        // The feeds LiveData may have no value yet, in which case an empty source list is used
        // until the observer in onViewCreated delivers one.
        adapter.setFeedSources(newsFeeds ?: emptyList())
        this.feedAdapter = adapter
        requireView().findViewById<RecyclerView>(R.id.news_feed).adapter = adapter
        // Called after the adapter is assigned so the span lookup below reads this new adapter.
        setupLayoutManager()
        // The swipe-to-remove callback must point at the adapter now attached, or swipes would act
        // on the discarded one.
        itemTouchCallback!!.bindAdapter(adapter)
    }

    /**
     * Switch RecyclerView layout manager based on settings
     **/
    private fun setupLayoutManager() {
        // Does nothing when the view is gone, so it is safe to call from a broadcast after
        // onDestroyView.
        view?.findViewById<RecyclerView>(R.id.news_feed)?.apply {
            val layoutManager: RecyclerView.LayoutManager =
                if (settings.newsFeedLayoutStyle == "STAGGERED") {
                    StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                } else {
                    val gridLayoutManager = GridLayoutManager(context, 2)
                    // Span sizes come from the adapter, so some positions can span both columns;
                    // with no adapter each item takes one column.
                    gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return feedAdapter?.getSpanSize(position) ?: 1
                        }
                    }
                    gridLayoutManager
                }
            this.layoutManager = layoutManager
        }
    }

    /**
     * Marks the entry hidden in the database on a background task, then reloads the view model.
     * The reload can run before the update finishes.
     */
    private fun hideItem(id: Long) {
        val ctx = requireContext()
        val application = ctx.applicationContext as NewsFeedApplication
        TaskRunner.execute { application.feedRepository.entryDao().updateHidden(id) }

        newsFeedViewModel.reload()
    }

    /**
     * Checks run in order: a running sync only shows a toast, then a missing network connection
     * shows a different toast, and only then is a sync started.
     */
    fun syncFeed() {
        val ctx: Context = requireContext()
        if (newsFeedViewModel.isSyncRunning()) {
            // syncing news feed already
            Toaster.makeText(ctx, R.string.sync_already_running, Toast.LENGTH_SHORT).show()
        } else if (!networkConnected) {
            Toaster.makeText(ctx, R.string.no_network, Toast.LENGTH_LONG).show()
        } else {
            val stateType = syncState?.type
            // The scheduled, interrupted and error states choose between running now, resuming and
            // rescheduling after an error; any other or absent state starts a fresh schedule plus an
            // immediate sync.
            if (stateType == SyncState.SCHEDULED) {
                ScheduledSync.runNow(ctx)
            } else if (stateType == SyncState.INTERRUPTED) {
                ScheduledSync.resume(ctx)
            } else  if (stateType == SyncState.ERROR) {
                try {
                    // If syncState or its error is null, the !! throws, and the catch below falls
                    // back to a fresh schedule plus an immediate sync.
                    val error = syncState!!.error!!

                    ScheduledSync.scheduleAfterError(ctx, error)
                } catch (t: Exception) {
                    t.printStackTrace()

                    // try to sync again
                    ScheduledSync.schedule(ctx)
                    FeedSyncTask(ctx, true).execute()
                }
            } else {
                ScheduledSync.schedule(ctx)
                FeedSyncTask(ctx, true).execute()
            }
        }
    }

    override fun showRemovedSnackbar(id: Long) {
        showSnackbar(view as ViewGroup, R.string.news_removed) { snackbar ->
            snackbar.setAction(R.string.undo) {
                hideItem(id)
            }
        }
    }

    /**
     * Fades in the update indicator as the pull grows and arms or disarms the refresh. With
     * refreshThreshold 200, the alpha is 0 up to offset 50, 0.5 at offset 100, and reaches 1 at
     * offset 150 and beyond.
     */
    override fun onOverScrollUpdate(decor: IOverScrollDecor, state: Int, offset: Float) {
        view?.findViewById<UpdateTextView>(R.id.updateView)?.also { updateTextView ->
            updateTextView.alpha = min(
                1f,
                max(
                    offset - (refreshThreshold / 4),
                    0f
                ) / refreshThreshold * 2
            )
            // Passing the threshold arms the refresh; it is only disarmed below the threshold
            // while the pull is still dragged, so the flag survives the bounce back after release.
            if (offset > refreshThreshold) {
                updateTextView.setUpAnimated(true)
                refreshTriggered = true
            } else if (offset < refreshThreshold) {
                if (decor.currentState == IOverScrollState.STATE_DRAG_START_SIDE) {
                    updateTextView.setUpAnimated(false)
                    refreshTriggered = false
                }
            }
        }
    }

    /**
     * Handles a scroll-to-top request only when the parent is a MainScreenFragment whose pager
     * shows page 0; returns true when it scrolled, false otherwise.
     */
    override fun scrollToTopIfNeeded(): Boolean {
        val mainScreenFragment = parentFragment as? MainScreenFragment

        return if (
            mainScreenFragment != null
            && mainScreenFragment.getPager().currentItem == 0
        ) {
            requireView()
                .findViewById<RecyclerView>(R.id.news_feed)
                .smoothScrollToPosition(0)
            true
        } else {
            false
        }
    }

    override fun onOverScrollStateChange(decor: IOverScrollDecor, from: Int, to: Int) {
        // Starting a pull from idle resets the arrow so each new pull starts from the same rotation.
        if ((from == IOverScrollState.STATE_IDLE) and (to == IOverScrollState.STATE_DRAG_START_SIDE)) {
            view?.findViewById<UpdateTextView>(R.id.updateView)?.setArrowRotation(0f)
        }
        // A sync starts only when a released pull bounces back and the threshold was crossed
        // during the pull, and the flag is cleared so one pull triggers one sync.
        if (to == IOverScrollState.STATE_BOUNCE_BACK && refreshTriggered && from == IOverScrollState.STATE_DRAG_START_SIDE) {
            syncFeed()
            refreshTriggered = false
        }
    }

    /**
     * Synchronized together with clickLocked, so two quick taps open at most one entry.
     */
    @Synchronized
    override fun onClick(view: View) {
        if (clickLocked) return
        val recyclerView = this.view?.findViewById<RecyclerView>(R.id.news_feed) ?: return
        // A tap on a view that is not a news entry holder, such as a header, opens Settings
        // instead.
        val holder = recyclerView.getChildViewHolder(view)
        if (holder is NewsFeedViewHolder) {
            // The lock is set before the null check, so a holder without an item also blocks
            // clicks until onResume.
            clickLocked = true
            val newsItem = holder.item
            if (newsItem != null) {
                openItem(view, newsItem)
            }
        } else {
            // no news feed was clicked, open Settings
            val intent = Intent(context, SettingsActivity::class.java)
            NewsFeedApplication.startActivityFromView(intent, view)
        }
    }

    private fun openItem(view: View, item: RSSFeedEntry) {
        try {
            // Only RSS entries (type 237) may use the local reader or custom tab path; all others
            // open their link directly.
            if (item.type == RSSFeedEntry.TYPE_FEED_ENTRY) {
                openInReaderOrBrowser(view, item)
            } else {
                NewsFeedApplication.openUrl(item.url, view)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showSnackbarMessage(view as ViewGroup, R.string.cant_start_application)
        }
    }

    /**
     * In reader mode the entry opens in NewsReaderActivity with a shared-element transition;
     * otherwise it opens in a custom tab when available, or else in a browser. With reader mode on
     * and no adapter, nothing opens.
     */
    private fun openInReaderOrBrowser(
        view: View,
        item: RSSFeedEntry
    ) {
        if (openInReader) {
            val adapter: NewsFeedAdapter? = this.feedAdapter
            if (adapter != null) {
                // open local reader
                val activity = requireActivity()
                val openLocalIntent =
                    NewsReaderActivity.createIntent(activity, item, true, adapter.isFiltered())

                val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity,
                    view,
                    view.transitionName!!
                )

                // Clearing the exit transition leaves only the shared-element animation when the
                // reader opens.
                activity.window.exitTransition = null

                startActivity(openLocalIntent, activityOptions.toBundle())
            }
        } else {
            // open the item in browser
            val ctx = view.context
            if (TaskRunner.isCustomTabsAvailable(ctx)) {
                openInCustomTab(view, item)
            } else {
                openInBrowser(view, item)
            }
        }
    }

    private fun openInBrowser(view: View, item: RSSFeedEntry) {
        NewsFeedApplication.openUrl(item.url, view)
    }

    private fun openInCustomTab(
        view: View,
        item: RSSFeedEntry
    ) {
        val ctx = view.context
        val builder = CustomTabsIntent.Builder()
        // The toolbar color comes from the current theme's colorPrimary.
        builder.setToolbarColor(ThemeUtils.resolveColor(ctx, R.attr.colorPrimary))
        builder.addDefaultShareMenuItem() // add share item
        builder.setShowTitle(false)
        builder.setStartAnimations(
            ctx,
            R.anim.activity_forward_enter,
            R.anim.activity_forward_exit
        ) // set start/exit animations
        builder.setExitAnimations(
            ctx,
            R.anim.activity_back_enter,
            R.anim.activity_back_exit
        ) // set start/exit animations
        val customTabsIntent = builder.build()
        try {
            // A null url or a failed launch falls back to the browser.
            customTabsIntent.launchUrl(ctx, Uri.parse(item.url!!))
        } catch (e: Exception) {
            openInBrowser(view, item)
        }
    }

    /**
     * Registers the broadcast receiver and takes the view model from the activity's
     * ViewModelProvider, so it is shared with anything else scoped to the same activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = requireContext()
        val connectivityManager =
            ContextCompat.getSystemService(ctx, ConnectivityManager::class.java)!!
        this.settings = AppSettings.getInstance(ctx)

        mMessageReceiver.register(ctx, BROADCAST_EVENTS)

        val activity = requireActivity()
        newsFeedViewModel =
            ViewModelProvider(activity).get(NewsFeedViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.news_layout_list, container, false) as ViewGroup


    /**
     * Drops the adapter and unhooks the overscroll listeners so callbacks cannot reach a destroyed
     * view. Observers use feedAdapter?. and become no-ops until a new view is created.
     */
    override fun onDestroyView() {
        feedAdapter = null
        scrollDecor?.let { decor ->
            decor.setOverScrollStateListener(null)
            decor.setOverScrollUpdateListener(null)
        }
        scrollDecor = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Applies deferred card-style and radius changes: the adapter is rebuilt when the card
        // mode differs or when the radius in pixels differs from the adapter's.
        if (settingsChanged) {
            settingsChanged = false
            val cardMode = "card".equals(settings.newsFeedStyle, ignoreCase = true)

            val adapter = feedAdapter
            if ((adapter == null) || (cardMode != adapter.isCardMode())) {
                setupAdapter()
            } else {
                val radius = AppUtils.dpToPx(resources, settings.newsFeedCardRadius)
                if (radius != adapter.getCardRadius()) {
                    // we need to setup adapter again
                    setupAdapter()
                }
            }
        }

        val openNewsInReader = settings.openNewsInReader
        // A change of the reader preference also triggers syncFeed, with its toasts if a sync is
        // already running or the network is down.
        if (openInReader != openNewsInReader) {
            openInReader = openNewsInReader

            syncFeed()
        }
        clickLocked = false
    }


    /**
     * The key must match the one read back in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save list state
        view?.findViewById<RecyclerView>(R.id.news_feed)?.let { recyclerView ->
            recyclerView.layoutManager?.onSaveInstanceState()?.let { listState ->
                outState.putParcelable(
                    "LIST_STATE_KEY",
                    listState
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = view.context
        newsFeedViewModel.setTabletMode(AppFeatures.DisplayUtils.isTablet(view.resources))
        itemBackgroundColor = ThemeUtils.resolveColor(ctx, R.attr.flat_newsfeed_item_background)
        itemBorderColor = ThemeUtils.resolveColor(ctx, R.attr.flat_newsfeed_item_border)
        // Must be set before any overscroll callback, since onOverScrollUpdate divides by it.
        refreshThreshold = resources.getDimensionPixelSize(R.dimen.newsfeed_refresh_threshold)

        openInReader = settings.openNewsInReader

        view.findViewById<UpdateTextView>(R.id.updateView).applyTopInsets()

        val recyclerView = view.findViewById<RecyclerView>(R.id.news_feed)

        val itemTouchCallback = NewsFeedItemTouchCallback(ctx, this)
        ItemTouchHelper(itemTouchCallback).attachToRecyclerView(recyclerView)
        this.itemTouchCallback = itemTouchCallback

        // This plain layout manager has no span lookup; setupAdapter below replaces it through
        // setupLayoutManager with one that asks the adapter for span sizes.
        val layoutManager: RecyclerView.LayoutManager =
            when (settings.newsFeedLayoutStyle) {
                "STAGGERED" -> StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                else -> GridLayoutManager(ctx, 2)
            }

        recyclerView.apply {
            setHasFixedSize(true)
            setLayoutManager(layoutManager)

            setClipToPadding(false)
            applyInsetsPadding(top = true, bottom = true, consume = false)

            // overscroll decoration drives the pull-to-refresh indicator
            val scrollDecor: IOverScrollDecor = OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
            scrollDecor.setOverScrollStateListener(this@HomeNewsPageFragment)
            scrollDecor.setOverScrollUpdateListener(this@HomeNewsPageFragment)
            this@HomeNewsPageFragment.scrollDecor = scrollDecor

            // Keeps only two off-screen item views cached, apart from the shared recycled pool.
            setItemViewCacheSize(2)
        }

        setupAdapter()

        // All observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // added again for each new view.
        newsFeedViewModel.loadingIndicator.observe(viewLifecycleOwner, { enabled ->
            try {
                feedAdapter?.setLoadingIndicatorVisible(enabled)
            } catch (e: NullPointerException) {
                Log.e(TAG, "Can't set indicator status.")
            }
        })

        // Kept until the first paged list is submitted, then applied in onPagedListLoaded.
        savedListState = savedInstanceState?.getParcelable("LIST_STATE_KEY")

        newsFeedViewModel.newsItems.observe(viewLifecycleOwner, {
            onPagedListLoaded(it)
        })

        newsFeedViewModel.newsCount.observe(viewLifecycleOwner, {
            // The count is a Long, so the adapter's empty state is shown only for exactly 0L.
            feedAdapter?.setFeedEmpty(it == 0L)
        })

        newsFeedViewModel.headerState.observe(
            viewLifecycleOwner,
            { uiState ->
                feedAdapter?.apply {
                    setWeatherEnabled(uiState.weatherEnabled)
                    setTitleVisible(uiState.titleVisible)
                    setForecastEnabled(uiState.forecastEnabled)
                    setHeaderStyle(uiState.headerStyle)
                }
            })

        ((ctx.applicationContext) as NewsFeedApplication).feedRepository.feeds.observe(
            viewLifecycleOwner,
            {
                feedAdapter?.setFeedSources(it)
            }
        )

        ((ctx.applicationContext) as NewsFeedApplication).networkState.isConnected.observe(
            viewLifecycleOwner,
            {
                // Read by syncFeed; stays false until the first network state value arrives, so a
                // sync started before then shows the no-network toast.
                this.networkConnected = it
            }
        )
    }

    /**
     * Returns early when there is no view, so broadcasts arriving while the view is destroyed are
     * dropped, including the settingsChanged flag.
     */
    override fun onBroadcastReceived(intent: Intent) {
        val nfRecyclerView =
            view?.findViewById<RecyclerView>(R.id.news_feed) ?: return

        when (intent.action) {
            "app.BroadcastEvent.TYPE_FEED_LIST_CHOOSE" -> {
                val ctx = requireContext()
                // An unfiltered adapter gets the item background color; a filtered adapter or no
                // adapter gets the border color. The new color is used the next time setupAdapter
                // runs.
                itemBackgroundColor =
                    if (feedAdapter?.isFiltered() == false) {
                        ThemeUtils.resolveColor(ctx, R.attr.flat_newsfeed_item_background)
                    } else {
                        ThemeUtils.resolveColor(ctx, R.attr.flat_newsfeed_item_border)
                    }
                newsFeedViewModel.reload()
            }
            "app.BroadcastEvent.TYPE_SETTING_CHANGED" -> {
                when (intent.getStringExtra("setting")) {
                    "newsfeed_style_mode",
                    "pref_newsfeed_card_radius" -> {
                        settingsChanged = true
                    }
                    "show_news_with_pics_only" -> newsFeedViewModel.reload()
                    "newsfeed_layout_style" -> {
                        setupLayoutManager()
                        // Clears cached holders so views laid out for the previous layout manager
                        // are not reused.
                        nfRecyclerView.recycledViewPool.clear()
                    }
                    "forecast_enabled",
                    "app_setting_open_weather_enabled" -> {
                        // Position 0 is rebound so it shows the new weather and forecast flags.
                        feedAdapter!!.apply {
                            setWeatherEnabled(settings.weatherEnabled)
                            setForecastEnabled(settings.forecastEnabled)
                            notifyItemChanged(0)
                        }
                    }
                }
            }
            else -> return
        }
    }

    /**
     * Re-enabling makes the decor the touch listener of its view again; disabling detaches it, so
     * pull-to-refresh stops until it is re-enabled.
     */
    fun setScrollTopEnabled(enabled: Boolean) {
        if (enabled != scrollTopEnabled) {
            scrollTopEnabled = enabled
            scrollDecor?.let {
                if (enabled) {
                    it.view.setOnTouchListener(it as View.OnTouchListener)
                } else {
                    it.detach()
                }
            }
        }
    }

    /**
     * Pushes feed count, sync progress and the sync state from the paged list's data source into
     * the adapter and fields, then submits the list. The data source must be a NewsFeedDataSource,
     * or the cast throws.
     */
    private fun onPagedListLoaded(pagedList: PagedList<RSSFeedEntry>) {
        // An invalidated source will be replaced by a newer list, so it is skipped.
        if (pagedList.dataSource.isInvalid) return

        feedAdapter?.let { adapter ->
            val dbDataSource = (pagedList.dataSource as NewsFeedDataSource)

            adapter.setFeedCount(dbDataSource.feedCount)
            adapter.setSyncProgress(dbDataSource.syncedCount, dbDataSource.syncTotal)

            syncState = dbDataSource.syncState

            savedListState?.also {
                // The saved position is restored only after the list is committed, so the layout
                // manager has items to scroll to. It is cleared so later lists keep the user's
                // current position.
                adapter.submitList(pagedList, Runnable {
                    view?.findViewById<RecyclerView>(R.id.news_feed)?.layoutManager?.onRestoreInstanceState(
                        it
                    )
                    savedListState = null
                })
            } ?: run {
                adapter.submitList(pagedList)
            }
        }
    }
}
