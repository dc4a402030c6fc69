/*
 * Drives the launcher's main screen: a ViewPager of pages, a dock, a page indicator, a navigation
 * drawer with its item list, and two app-grid child fragments. Views are looked up in
 * onViewCreated and released in onDestroyView. Settings are read in onCreate and onViewCreated,
 * then kept current through local broadcasts handled by onBroadcastReceived and applySetting.
 * Scrolling between pages 0 and 1 sets pageOffset, which posted runnables read to fade and slide
 * the dock, indicator and widget space, and to fade the page-0 background colour. With parallax
 * on, page scrolls and overscrolls fill the shared PagerScrollRunnable, which hands the position
 * to the wallpaper service.
 */
package hu.lorvaza.newsfeedlauncher

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import hu.lorvaza.newsfeedlauncher.AppFeatures.DisplayUtils
import hu.lorvaza.newsfeedlauncher.BroadcastEventReceiver.BroadcastEventListener
import hu.lorvaza.newsfeedlauncher.appDrawer.AllAppsGridFragment
import hu.lorvaza.newsfeedlauncher.appDrawer.DrawerContainer
import hu.lorvaza.newsfeedlauncher.appDrawer.HiddenAppsGridFragment
import hu.lorvaza.newsfeedlauncher.drawer.DrawerAdapter
import hu.lorvaza.newsfeedlauncher.drawer.DrawerItem
import hu.lorvaza.newsfeedlauncher.drawer.DrawerViewModel
import hu.lorvaza.newsfeedlauncher.layouts.ClippingNavigationView
import hu.lorvaza.newsfeedlauncher.layouts.DockLayout
import hu.lorvaza.newsfeedlauncher.layouts.DrawerLayout
import hu.lorvaza.newsfeedlauncher.layouts.InterruptibleFrameLayout
import hu.lorvaza.newsfeedlauncher.layouts.QuickShortCutContainer
import hu.lorvaza.newsfeedlauncher.layouts.SettingsButton
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.workspace.AppIconBase
import hu.lorvaza.newsfeedlauncher.workspace.BackPressHandler
import hu.lorvaza.newsfeedlauncher.workspace.FolderPopUp
import hu.lorvaza.newsfeedlauncher.workspace.HomeScreenWidgetSpaceFragment
import hu.lorvaza.newsfeedlauncher.workspace.MainScreenLayout
import hu.lorvaza.newsfeedlauncher.workspace.WorkspaceController
import hu.lorvaza.pageindicator.PageIndicatorView
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils
import hu.lorvaza.springrecyclerview.SpringRecyclerView
import me.everything.android.ui.overscroll.IOverScrollDecor
import me.everything.android.ui.overscroll.IOverScrollState
import me.everything.android.ui.overscroll.IOverScrollStateListener
import me.everything.android.ui.overscroll.IOverScrollUpdateListener
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import java.lang.ref.WeakReference
import kotlin.math.abs

class MainScreenFragment : Fragment(), BroadcastEventListener, ViewPager.OnPageChangeListener,
    IOverScrollStateListener, IOverScrollUpdateListener, BackPressHandler {

    /**
     * Set in onViewCreated and nulled in onDestroyView, so the !! uses of it only hold while the
     * view exists.
     */
    private var rootLayout: MainScreenLayout? = null
    private lateinit var mDrawerAdapter: DrawerAdapter
    private var allAppsFragment: AllAppsGridFragment? = null
    private var hiddenAppsFragment: HiddenAppsGridFragment? = null

    private lateinit var localBroadcastManager: LocalBroadcastManager

    private var broadcastReceiver: BroadcastEventReceiver? = null
    private lateinit var mPagerAdapter: DesktopPagerAdapter
    /**
     * Desktop count last read from settings; comparing the stored value against it keeps an
     * unchanged count from triggering a pager refresh.
     */
    private var desktopCount = 0
    /**
     * Set by applySetting and consumed in onResume, which hands the new count to the pager adapter
     * and jumps to page 1.
     */
    private var needsPagerRefresh = false
    /**
     * Created in onViewCreated with the dock and destroyed in onDestroyView; readable from outside
     * but only this class replaces it.
     */
    var workspaceController: WorkspaceController? = null
        private set

    private var pager: ViewPager? = null
    private var dock: DockLayout? = null

    private var dockBackground: View? = null
    private var parallaxEnabled = false
    /**
     * One reusable runnable for wallpaper offsets, created in init and cleared in onDestroy; after
     * that, scroll callbacks skip the wallpaper update.
     */
    private var scrollRunnable: PagerScrollRunnable?

    private lateinit var mAppSettings: AppSettings
    private lateinit var launcherWallpaperService: LauncherWallpaperService
    private var pageIndicator: PageIndicatorView? = null

    /**
     * Percentage; it is scaled by 255 / 100 to get the background alpha.
     */
    private var backgroundTransparency = 0
    private var darkTextColor: Int = 0

    /**
     * Scroll fraction between pages 0 and 1: 0 with page 0 fully shown, 1 with page 1 fully shown.
     * Written only in onPageScrolled and read by the alpha and background runnables.
     */
    private var pageOffset = 0f
    /**
     * Weak, so the cache never keeps a destroyed page's view alive; it starts empty and is filled
     * on first lookup.
     */
    private var widgetSpaceView: WeakReference<View> = WeakReference(null)

    /**
     * True when the news-feed style setting is "card", ignoring case; only then does scrolling
     * fade the page-0 background.
     */
    private var cardStyle = true

    init {
        this.scrollRunnable = PagerScrollRunnable()
    }

    fun getAllAppsFragment(): AllAppsGridFragment? {
        return allAppsFragment
    }

    /**
     * Looked up in the current view each time; null once the view is gone.
     */
    fun getAllAppList(): DrawerContainer? {
        return view?.findViewById<InterruptibleFrameLayout>(R.id.allAppList)
    }

    fun getHiddenAppsFragment() = hiddenAppsFragment

    fun getRootLayout(): MainScreenLayout? {
        return rootLayout
    }

    /**
     * Needs setupPager to have run, since mPagerAdapter is lateinit.
     */
    fun getPagerCount(): Int {
        return mPagerAdapter.desktopCount
    }

    fun getPager(): ViewPager {
        return pager!!
    }

    /**
     * Returns the cached view. If it was never found or has been collected, it searches the child
     * fragments for the HomeScreenWidgetSpaceFragment whose "position" argument is 1 and caches
     * that fragment's view. Any exception in the search is printed and null comes back, so callers
     * skip the fade.
     */
    private fun getCachedWidgetSpaceView(): View? {
        var cached = widgetSpaceView.get()
        if (cached == null) {
            try {
                for (fragment in childFragmentManager.fragments) {
                    if (fragment is HomeScreenWidgetSpaceFragment) {
                        if (fragment.arguments?.getInt("position") == 1) {
                            cached = fragment.view
                            break
                        }
                    }
                }

                if (cached != null) {
                    widgetSpaceView = WeakReference(cached)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return cached
    }

    fun getDock(): DockLayout {
        return dock!!
    }

    fun getPageIndicator(): PageIndicatorView {
        return pageIndicator!!
    }

    /**
     * Reacts to a settings-changed broadcast by its "setting" extra; a missing or unknown key does
     * nothing. A desktop-count change is only flagged here and applied in onResume.
     */
    private fun applySetting(intent: Intent) {
        when (intent.getStringExtra("setting")) {
            "pref_desktop_num" -> {
                val pagerCount = mAppSettings.desktopCount
                if (desktopCount != pagerCount) {
                    desktopCount = pagerCount
                    needsPagerRefresh = true
                }
            }
            "parallax_enabled" -> {
                parallaxEnabled = mAppSettings.isParallaxEnabled
            }
            "newsfeed_style_mode" -> {
                cardStyle = "card".equals(mAppSettings.newsFeedStyle, true)
            }
            "app_color" -> {
                // An app colour change only needs the drawer list to rebind.
                mDrawerAdapter.notifyDataSetChanged()
            }
            "news_feed_background_transparency" -> {
                // Re-reads the opacity, repaints the page-0 background at once, then recolours the
                // all-apps grid; a failure in the repaint is printed and the grid is still
                // recoloured.
                backgroundTransparency = mAppSettings.newsFeedBackgroundOpacity
                try {
                    updateBackground(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                updateAllAppsBackground()
            }
            in AppIconBase.ICON_SETTINGS -> {
                rootLayout!!.findViewById<FolderPopUp>(R.id.folder_holder)?.refresh()
                workspaceController?.reload()
            }
        }
    }

    /**
     * Keeps the theme colour's RGB and replaces its alpha with the opacity percentage.
     * Example: 50% gives 50 * 255 / 100 = 127, so the mask is 0x7FFFFFFF.
     */
    private fun updateAllAppsBackground() {
        view?.findViewById<InterruptibleFrameLayout>(R.id.allAppList)?.let {
            val gridBackground = ThemeUtils.resolveColor(it.context, R.attr.apps_grid_background)
            it.setBackgroundColor(
                gridBackground and ((mAppSettings.newsFeedBackgroundOpacity * 255 / 100 shl 24) + 0xFFFFFF)
            )
        }
    }

    /**
     * Chooses the dark style when the theme text is white or the feed uses card style, and creates
     * the adapter with the current desktopCount, so desktopCount must be read first. It then swaps
     * in a decelerating scroller, opens at the default page, and binds overscroll and the page
     * indicator to the pager.
     */
    private fun setupPager(ctx: Context, rootView: View, appSettings: AppSettings) {
        val whiteText =
            ThemeUtils.resolveColor(ctx, android.R.attr.textColor) == ResourcesCompat.getColor(
                ctx.resources,
                R.color.colorWhite,
                null
            )

        if (whiteText || "card" == appSettings.newsFeedStyle) {
            (activity as Main).applyDarkStyle()
        }
        mPagerAdapter =
            DesktopPagerAdapter(childFragmentManager, desktopCount, rootView.findViewById(R.id.drawer))

        pager = rootView.findViewById(R.id.pager)

        val viewPager = pager!!
        // Swap the pager's scroller for one with a decelerating interpolator
        try {
            // mScroller is a private ViewPager field reached by reflection; if it is absent or not
            // writable, the exception is printed and the stock scroller stays.
            val scroller = ViewPager::class.java.getDeclaredField("mScroller")
            scroller.isAccessible = true

            val interpolator = DecelerateInterpolator(2f)

            scroller[viewPager] = Scroller(ctx, interpolator)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // The adapter is set before currentItem so the default page index refers to pages that
        // exist.
        viewPager.adapter = mPagerAdapter
        viewPager.addOnPageChangeListener(this)
        viewPager.currentItem = appSettings.defaultPage
        viewPager.offscreenPageLimit = 7

        // Overscroll callbacks come back to this fragment: a drag past the start opens the drawer,
        // and offsets feed the wallpaper parallax.
        val helper = OverScrollDecoratorHelper.setUpOverScroll(viewPager)
        helper.setOverScrollStateListener(this)
        helper.setOverScrollUpdateListener(this)

        pageIndicator?.let {
            it.viewPager = viewPager
            it.setSelected(appSettings.defaultPage)
            it.setDynamicCount(true)
        }
    }

    /**
     * Applies pageOffset as alpha to the indicator, dock, dock background and widget space, so
     * they are invisible at 0 (page 0) and opaque at 1 (page 1). updateDockVisibility posts it
     * once per animation frame.
     */
    private var alphaUpdater: Runnable? = object : Runnable {
        override fun run() {

            pageIndicator?.apply {
                alpha = pageOffset
            }

            dock?.apply {
                alpha = pageOffset
            }

            dockBackground?.apply {
                alpha = pageOffset
            }

            getCachedWidgetSpaceView()?.apply {
                alpha = pageOffset
            }
        }
    }

    /**
     * Removes any pending alpha update before posting a new one, so at most one waits for the next
     * frame. It then sets the dock and indicator to GONE once pageOffset drops below 0.002 and to
     * VISIBLE otherwise, writing visibility only when it changes.
     */
    private fun updateDockVisibility() {
        dock?.apply {
            this.removeCallbacks(alphaUpdater)
            this.postOnAnimation(alphaUpdater)

            if (pageOffset < 0.002) {
                if (this.visibility == View.VISIBLE) {
                    this.visibility = View.GONE
                }
            } else {
                if (this.visibility != View.VISIBLE) {
                    this.visibility = View.VISIBLE
                }
            }
        }
        pageIndicator?.apply {
            if (pageOffset < 0.002) {
                if (this.visibility == View.VISIBLE) {
                    this.visibility = View.GONE
                }
            } else {
                if (this.visibility != View.VISIBLE) {
                    this.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Rewrites the alpha of the page-0 background colour and keeps its RGB. Full alpha is
     * backgroundTransparency percent of 255, scaled by 1 - pageOffset: at 80% and pageOffset 0.5,
     * 204 * 0.5 gives 102. Only a ColorDrawable background is changed.
     */
    private var backgroundUpdater: Runnable? = object : Runnable {
        override fun run() {
            pager?.findViewById<FrameLayout>(R.id.newsFeedBackGround)?.background?.let {
                (it as? ColorDrawable)?.let { colorDrawable ->
                    val color = colorDrawable.color
                    val alpha = (backgroundTransparency * 255 / 100)
                    colorDrawable.color =
                        (color and (0xFFFFFF)) or ((alpha * (1f - pageOffset)).toInt() shl 24)
                }
            }
        }
    }

    /**
     * immediate runs the update now, as on an opacity change; otherwise it is posted for the
     * dock's next animation frame, and nothing runs if there is no dock.
     */
    private fun updateBackground(immediate: Boolean) {
        if (immediate) {
            backgroundUpdater?.run()
        } else {
            dock?.postOnAnimation(backgroundUpdater)
        }
    }

    /**
     * A light wallpaper gets dark indicator colours, with darkTextColor for the selected dot; any
     * other wallpaper gets white ones.
     */
    fun updateIndicatorColors(light: Boolean) {
        pageIndicator?.apply {
            pageIndicator?.setUnselectedColor(if (light) 0x33000000 else 0x33FFFFFF)
            pageIndicator?.setSelectedColor(if (light) darkTextColor else Color.WHITE)
        }
    }

    /**
     * Marks the item selected, sends its intent through the local broadcast manager if it has one,
     * and closes the drawer 300 ms later.
     */
    fun onDrawerItemClick(view: View, item: DrawerItem) {
        mDrawerAdapter.setSelectedItem(item)
        item.intent?.let {
            localBroadcastManager.sendBroadcast(it)
        }

        view.postDelayed({
            requireView().findViewById<DrawerLayout>(R.id.drawer)?.closeDrawer()
        }, 300L)
    }

    /**
     * With parallax on, turns an overscroll into a wallpaper position outside the page range. For
     * a 1000 px wide layout, pulling 200 px past the start gives offset 200, position -1 and
     * visual offset 0.8. Pulling 200 px past the end gives offset -200, position count - 1 and
     * visual offset 0.2. The runnable is shared with onPageScrolled, so whichever callback set its
     * fields last decides what the posted run sends.
     */
    override fun onOverScrollUpdate(decor: IOverScrollDecor, state: Int, offset: Float) {
        if (parallaxEnabled) {
            val view = rootLayout
            if (view != null) {
                try {
                    val visualOffset =
                        if (offset > 0) (1f - abs(offset / view.width)) else abs(offset / view.width)

                    val edgePosition = when {
                        offset > 0 -> -1
                        offset < 0 -> mPagerAdapter.count - 1
                        getPagerCount() != 0 -> mPagerAdapter.count - 1
                        else -> 0
                    }
                    // Null after onDestroy, in which case nothing is posted.
                    val runnable = scrollRunnable ?: return
                    runnable.apply {
                        setWindowToken(view.windowToken)
                        setPosition(edgePosition)
                        setOffset(visualOffset)
                        setPageCount(mPagerAdapter.count)
                    }

                    view.postOnAnimation(scrollRunnable)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onOverScrollStateChange(decor: IOverScrollDecor, oldState: Int, newState: Int) {
        // Pulling the pager past its start edge opens the navigation drawer.
        if (newState == IOverScrollState.STATE_DRAG_START_SIDE) {
            val drawerLayout = view?.findViewById<DrawerLayout>(R.id.drawer)
            drawerLayout?.openDrawer(Gravity.START)
        }
    }

    /**
     * Always closes folders and the widget list and resets workspace state first. It then offers
     * the press to child fragments in order, and the first that handles it ends the loop. Returns
     * false when none handles it, though the workspace was still reset.
     */
    override fun onBackPressed(): Boolean {
        workspaceController?.apply {
            closeFolders()
            closeWidgetList()
            resetState()
        }
        for (fragment in childFragmentManager.fragments) {
            if (fragment is BackPressHandler && fragment.onBackPressed()) {
                return true
            }
        }
        return false
    }

    /**
     * Reads the settings, the application's wallpaper service and the dark text colour before any
     * view exists, because onViewCreated and the pager callbacks use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        mAppSettings = AppSettings.getInstance(context)
        backgroundTransparency = mAppSettings.newsFeedBackgroundOpacity

        launcherWallpaperService =
            (context.applicationContext as NewsFeedApplication).wallpaperService
        darkTextColor = ResourcesCompat.getColor(resources, R.color.desktop_dark_text, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_screen, container, false)
    }

    /**
     * Dropping the runnable makes later scroll and overscroll callbacks skip the wallpaper update.
     */
    override fun onDestroy() {
        scrollRunnable = null
        super.onDestroy()
    }

    /**
     * Unregisters the receiver, destroys the workspace controller and empties the drawer list. It
     * then nulls the root layout, dock, indicator, pager and both frame runnables, so they are not
     * held past the view.
     */
    override fun onDestroyView() {
        broadcastReceiver?.let {
            localBroadcastManager.unregisterReceiver(it)
        }
        broadcastReceiver = null
        allAppsFragment = null
        hiddenAppsFragment = null
        workspaceController?.destroy()
        workspaceController = null

        pager?.removeAllViews()
        mDrawerAdapter.updateItems(emptyList())

        this.rootLayout = null
        this.dock = null
        this.pageIndicator = null
        this.backgroundUpdater = null
        this.alphaUpdater = null
        this.pager = null
        super.onDestroyView()
    }

    /**
     * With parallax on, hands the pager's position and fraction to the shared runnable for the
     * next animation frame. Only a scroll at position 0, between pages 0 and 1, drives pageOffset
     * and the dock animation.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (parallaxEnabled) {
            try {
                val view = rootLayout!!
                val runnable = scrollRunnable
                if (runnable != null) {
                    runnable.apply {
                        setWindowToken(view.windowToken)
                        setPosition(position)
                        setOffset(positionOffset)
                        setPageCount(mPagerAdapter.count)
                    }
                    view.postOnAnimation(runnable)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (position == 0) {
            this.pageOffset = positionOffset

            // The dock and indicator slide in from the right as page 1 arrives: a 1080 px dock at
            // offset 0.25 sits 1080 * 0.75 = 810 px over, and at offset 1 it sits at 0.
            val translationX = (dock?.width ?: 0) * (1f - positionOffset)
            pageIndicator?.apply {
                this.translationX = translationX
            }
            dock?.apply {
                this.translationX = translationX
            }

            try {
                // The background fades only in card style; the dock visibility update runs in both
                // styles.
                if (cardStyle) {
                    updateBackground(false)
                }
                updateDockVisibility()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Page 0 picks the dark style when the theme text is white and a light status bar otherwise;
     * page 1 calls showHomePage; other pages change nothing.
     */
    override fun onPageSelected(position: Int) {
        val activity = activity as Main

        when (position) {
            0 -> {
                if (ThemeUtils.resolveColor(activity, android.R.attr.textColor) == Color.WHITE) {
                    activity.applyDarkStyle()
                } else {
                    activity.setLightStatusBar(true)
                }
            }
            1 -> {
                activity.showHomePage()
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Applies a desktop count that changed while the fragment was paused, then jumps to page 1; a
     * failure in the jump is only printed.
     */
    override fun onResume() {
        super.onResume()
        if (needsPagerRefresh) {
            needsPagerRefresh = false
            mPagerAdapter.desktopCount = desktopCount
            try {
                pager?.setCurrentItem(1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // With non-white theme text, coming back while on page 0 reapplies the light style.
        val activity = requireActivity() as Main
        if (ThemeUtils.resolveColor(activity, android.R.attr.textColor) != ResourcesCompat.getColor(
                resources,
                R.color.colorWhite,
                null
            )
        ) {
            if (pager?.currentItem == 0) {
                activity.applyLightStyle()
            }
        }
    }

    /**
     * Wires up the screen in an order the code depends on: settings are read before setupPager
     * because the pager adapter takes desktopCount. The dock is found before the
     * WorkspaceController receives it, and the drawer adapter exists before the view model is
     * observed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val activity = (activity as Main)

        val drawer = requireView().findViewById<DrawerLayout>(R.id.drawer)

        pageIndicator = view.findViewById(R.id.pageIndicatorView)
        val dock: DockLayout = view.findViewById(R.id.dock)
        this.dock = dock

        dockBackground = requireView().findViewById(R.id.dock_background)

        val settings = requireView().findViewById<SettingsButton>(R.id.button_settings)

        var drawable = ContextCompat.getDrawable(context, R.drawable.ic_settings)?.mutate()
        if (drawable != null) {
            // The icon is sized to 16 and tinted with the theme text colour, on its own copy (the
            // app drawer's settings button draws the same drawable in its own colour). A missing
            // drawable leaves the button without an icon.
            val size = AppUtils.dpToPx(context.resources, 16)
            drawable.setBounds(0, 0, size, size)
            drawable.setTint(ThemeUtils.resolveColor(context, android.R.attr.textColor))
        }
        settings.setCompoundDrawablesRelative(drawable, null, null, null)

        settings.setOnClickListener(SettingsClickListener(settings, this, context, drawer))

        // Reuses a fragment already tagged "appGrid" or makes a new one; replace puts it in
        // all_apps_master under the same tag, so a later lookup finds it.
        allAppsFragment = childFragmentManager.findFragmentByTag("appGrid") as? AllAppsGridFragment
            ?: AllAppsGridFragment()

        childFragmentManager.beginTransaction().apply {
            replace(R.id.all_apps_master, allAppsFragment!!, "appGrid")
            commit()
        }

        // Same lookup-or-create for the hidden-apps grid in all_apps_slave.
        hiddenAppsFragment = childFragmentManager.findFragmentByTag("hiddenAppGrid") as? HiddenAppsGridFragment
            ?: HiddenAppsGridFragment()

        childFragmentManager.beginTransaction().apply {
            replace(R.id.all_apps_slave, hiddenAppsFragment!!, "hiddenAppGrid")
            commit()
        }

        rootLayout = view.findViewById(R.id.root_view)
        this.rootLayout!!.requestApplyInsets()

        desktopCount = mAppSettings.desktopCount
        parallaxEnabled = mAppSettings.isParallaxEnabled
        cardStyle = "card".equals(mAppSettings.newsFeedStyle, true)

        // The first-run flag is written false before the dialog is shown, so the dialog is not
        // offered again even if showing it throws.
        if (mAppSettings.shouldShowFirstRunDialog()) {
            val statusBarHeight = DisplayUtils.getStatusBarHeight()
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("first_run", false).apply()
            mAppSettings.showFirstRunDialog(activity, statusBarHeight)
        }

        setupPager(context, view, mAppSettings)

        workspaceController = WorkspaceController(activity, dock, 0)

        val navigationView = requireView().findViewById<ClippingNavigationView>(R.id.nView)
        // Status-bar and navigation-bar insets become the navigation view's top and bottom
        // padding.
        navigationView.setOnApplyWindowInsetsListener(InsetsListener)

        drawer.let { drawerLayout ->
            drawerLayout.setScrimColor(Color.TRANSPARENT)
        }
        // Create broadcast receiver
        localBroadcastManager = LocalBroadcastManager.getInstance(context)
        // Listens only for eventTypes; onDestroyView unregisters it.
        broadcastReceiver = BroadcastEventReceiver(this).apply {
            register(context, eventTypes)
        }

        // The all-apps list starts fully transparent, and just before its first draw it is moved
        // down by its own measured height.
        with(rootLayout!!.getAllAppList()) {
            OneShotPreDrawListener.add(
                this,
                TranslateToBottomRunnable(this, this)
            )
            alpha = 0f
        }

        updateIndicatorColors(launcherWallpaperService.isLightWallpaper)
        // The adapter's click listener holds the fragment weakly, so the adapter cannot keep a
        // collected fragment reachable.
        val self = WeakReference(this)
        mDrawerAdapter = DrawerAdapter().apply {
            setOnItemClickListener(WeakItemClickListener(self))
        }

        val recyclerView: SpringRecyclerView =
            requireView().findViewById(R.id.drawer_list)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mDrawerAdapter

        // Before the first draw, the drawer list gets bottom padding equal to the settings
        // button's height.
        OneShotPreDrawListener.add(
            recyclerView,
            DrawerPaddingRunnable(recyclerView, recyclerView, this, context, settings)
        )

        // Items come from the activity-scoped view model and are observed with the view's
        // lifecycle, so updates stop when the view is destroyed.
        ViewModelProvider(requireActivity()).get(DrawerViewModel::class.java).items.observe(viewLifecycleOwner, object : Observer<List<DrawerItem>> {
            override fun onChanged(list: List<DrawerItem>) {
                mDrawerAdapter.updateItems(list)
            }
        })
        updateAllAppsBackground()
    }

    override fun onBroadcastReceived(intent: Intent) {
        // Handles the actions listed in eventTypes; any other action is ignored.
        when (intent.action) {
            "app.BroadcastEvent.TYPE_SETTING_CHANGED" -> applySetting(intent)
            "app.BroadcastEvent.TYPE_PAGING_LEFT" -> {
                TaskRunner.runOnUiThread {
                    // Moves to the previous desktop only when the current page is not the first
                    // desktop.
                    val current = pager?.currentItem ?: 0
                    if (current - 1 > 0) {
                        pager?.currentItem = current - 1
                    }
                }
            }
            "app.BroadcastEvent.TYPE_PAGING_RIGHT" -> {
                TaskRunner.runOnUiThread {
                    val current = pager?.currentItem ?: 0
                    // Moves right while a page exists. On the last page, if the adapter holds at
                    // most 7 pages, it adds a desktop in settings, refreshes the adapter and jumps
                    // to index desktopCount + 1 as the adapter then reports it. With 4 pages,
                    // current index 3 fails 3 + 1 < 4, and 4 <= 7 adds a desktop.
                    if (current + 1 < mPagerAdapter.count) {
                        pager?.currentItem = current + 1
                    } else if (mPagerAdapter.count <= 7) {
                        mAppSettings.desktopCount = mAppSettings.desktopCount + 1
                        mPagerAdapter.refresh()
                        pager?.currentItem = mPagerAdapter.desktopCount + 1
                    }
                }
            }
            "app.BroadcastEvent.TYPE_NOTIFICATION_REFRESH" -> {
                // Only a pop-up that is a QuickShortCutContainer receives the application's
                // current notifications.
                val view = rootLayout!!.findViewById<View>(R.id.popUp) as? QuickShortCutContainer
                view?.setNotifications(
                    (requireActivity().applicationContext as NewsFeedApplication).notificationRepository.notifications
                )
            }
            "app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH" -> {
                val folderPopUp: FolderPopUp? =
                    rootLayout!!.findViewById(R.id.folder_holder)
                // A missing pkgUserKey extra is passed on as 0.
                folderPopUp?.updateNotifications(intent.getIntExtra("pkgUserKey", 0))
            }
            "app.BroadcastEvent.TYPE_ICON_PACK_CHANGED" -> {
                rootLayout!!.findViewById<FolderPopUp>(R.id.folder_holder)?.refresh()
                workspaceController?.reload()
            }
            "app.BroadcastEvent.TYPE_OPEN_DRAWER" ->
                this.requireView().findViewById<DrawerLayout>(R.id.drawer)?.openDrawer(Gravity.START)
            "app.BroadcastEvent.TYPE_APP_UPDATED" -> {
                rootLayout!!.findViewById<FolderPopUp>(R.id.folder_holder)?.refresh()
                workspaceController?.reload()
            }
        }
    }

    /**
     * Carries the latest wallpaper position from a scroll callback to its animation-frame run;
     * fields start at position 0, offset 0 and one page.
     */
    inner class PagerScrollRunnable : Runnable {
        private var windowToken: IBinder? = null
        private var position = 0
        private var offset = 0f
        private var pageCount = 1

        fun setPosition(position: Int) {
            this.position = position
        }

        fun setPageCount(pageCount: Int) {
            this.pageCount = pageCount
        }

        fun setOffset(offset: Float) {
            this.offset = offset
        }

        fun setWindowToken(windowToken: IBinder?) {
            this.windowToken = windowToken
        }

        /**
         * A null window token makes the !! throw, which is caught and printed, so that run sends
         * no offset.
         */
        override fun run() {
            try {
                launcherWallpaperService.updateWallpaperOffset(windowToken!!, position, offset, pageCount)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Only these actions are registered; onBroadcastReceived handles each of them.
         */
        private val eventTypes = arrayOf(
            "app.BroadcastEvent.TYPE_PAGING_LEFT",
            "app.BroadcastEvent.TYPE_PAGING_RIGHT",
            "app.BroadcastEvent.TYPE_SETTING_CHANGED",
            "app.BroadcastEvent.TYPE_OPEN_DRAWER",
            "app.BroadcastEvent.TYPE_NOTIFICATION_REFRESH",
            "app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH",
            "app.BroadcastEvent.TYPE_ICON_PACK_CHANGED",
            "app.BroadcastEvent.TYPE_APP_UPDATED"
        )
    }
}
