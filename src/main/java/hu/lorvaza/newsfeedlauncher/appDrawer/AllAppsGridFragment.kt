/*
 * Runs the all-apps drawer screen: it inflates the layout and wires the menu bar, the settings and
 * store buttons and a two-line title that shows the current sort order. A sort chooser card can be
 * revealed beneath that title. The activity-scoped view model's state is observed and passed to
 * applyState, and it is refreshed on three broadcast actions or after a sort change. Every view
 * lookup goes through an id-keyed cache that fills lazily and is emptied in onDestroyView. A sort
 * change writes appSettings first, then rebuilds the title, then refreshes the model, so the title
 * and data follow the stored order.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.graphics.Rect
import com.bumptech.glide.Glide
import hu.lorvaza.newsfeedlauncher.AppUtils
import hu.lorvaza.newsfeedlauncher.utils.DebouncedClickListener
import hu.lorvaza.newsfeedlauncher.DialogStyler
import hu.lorvaza.newsfeedlauncher.LauncherAppsProvider
import hu.lorvaza.newsfeedlauncher.LoadState
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.animations.RevealAnimatorBuilder
import hu.lorvaza.newsfeedlauncher.layouts.AllAppsMenuBar
import hu.lorvaza.newsfeedlauncher.listeners.MenuBarScrollListener
import java.lang.ref.WeakReference

class AllAppsGridFragment : AppsGridFragment() {

    /**
     * Maps view ids to views found in the fragment's view tree. It is created on first use and
     * emptied, not nulled, when the view is destroyed, so views from an old hierarchy are not
     * handed out.
     */
    private var viewCache: HashMap<Int, View>? = null

    companion object {
        /**
         * Used as the log tag by ShowCardRunnable.
         */
        val tag: String = AllAppsGridFragment::class.java.simpleName
    }

    /**
     * Posted to the UI thread. OK opens the system usage-access settings and Cancel only
     * dismisses. Styling is applied after show().
     */
    private fun showUsageAccessDialog() {
        val activity = requireActivity()
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.usage_statistics)
            builder.setMessage(R.string.usage_statistics_details)
            builder.setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int -> startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)) }
            builder.setNegativeButton(R.string.s_cancel) { dialogInterface: DialogInterface, _: Int -> dialogInterface.cancel() }
            val alertDialog = builder.create()
            alertDialog.show()
            DialogStyler.style(alertDialog)
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.all_apps_master, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        // Scoping the provider to the activity returns the same AllAppsViewModel instance to every
        // fragment of that activity.
        viewModel = ViewModelProvider(activity).get(AllAppsViewModel::class.java)

        val list = getCachedView(R.id.list) as AllAppsGrid
        val allAppsMenuBar = getCachedView(R.id.icon_group) as AllAppsMenuBar

        list.addOnScrollListener(MenuBarScrollListener(allAppsMenuBar))
        list.setAutoHideEnabled(false)

        (getCachedView(R.id.applications_text) as AppCompatTextView).setOnClickListener(
                DebouncedClickListener { showSortMenu(it) }
        )

        val glide = Glide.with(this)
        (getCachedView(R.id.button_settings) as AppCompatImageButton).apply {
            glide.load(R.drawable.ic_settings).into(this)
            setOnClickListener(DebouncedClickListener {
                NewsFeedApplication.startActivityFromView(Intent(Settings.ACTION_SETTINGS), it)
            })
        }

        (getCachedView(R.id.button_play_store) as AppCompatImageButton).apply {
            glide.load(R.drawable.ic_google_play).into(this)
            setOnClickListener(DebouncedClickListener {
                NewsFeedApplication.openExternalActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/")), it)
            })
        }

        // Sets the title from the stored sort order before any state arrives.
        updateTitle()

        // The receiver is registered only when it exists, for the filter-update and icon-change
        // actions, which onBroadcast then handles.
        broadcastReceiver?.run {
            register(
                    view.context,
                    arrayOf("app.BroadcastEvent.TYPE_APP_FILTER_UPDATED", "app.BroadcastEvent.TYPE_ICON_PACK_CHANGED", "app.BroadcastEvent.TYPE_APP_UPDATED")
            )
        }

        // Tied to viewLifecycleOwner, so delivery stops when this view is destroyed and restarts
        // with a new one.
        viewModel.state.observe(viewLifecycleOwner, Observer<LoadState<AppDrawerState>> { applyState(it) })
    }

    override fun onBroadcastReceived(intent: Intent) {
        // All three registered actions lead to a refresh. The superclass still receives every
        // intent afterwards.
        if (intent.action == "app.BroadcastEvent.TYPE_APP_FILTER_UPDATED" || intent.action == "app.BroadcastEvent.TYPE_ICON_PACK_CHANGED" || intent.action == "app.BroadcastEvent.TYPE_APP_UPDATED") {
            viewModel.refresh()
        }
        super.onBroadcastReceived(intent)
    }

    // Reveals the sort chooser card from the clicked title view
    private class ShowCardRunnable(private val cardView: View, private val titleView: View, private val card: CardView) : Runnable {
        /**
         * The reveal starts from the title's bounds in its parent. The card is made visible before
         * the animator starts. If the views are detached, the exceptions are only logged and the
         * card is not animated.
         */
        override fun run() {
            try {
                val animator = RevealAnimatorBuilder(Rect(titleView.left, titleView.top, titleView.right, titleView.bottom), card, false)
                card.visibility = View.VISIBLE
                animator.build().start()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                Log.e(tag, "Detached view!")
            } catch (e: NullPointerException) {
                e.printStackTrace()
                Log.e(tag, "Detached view!")
            }
        }
    }

    override fun createAdapter(): AppDrawerAdapter = AppDrawerAdapter(
            requireContext(),
            this
    )

    // sortOrder: AllAppsViewModel.SORT_BY_USAGE or AllAppsViewModel.SORT_BY_NAME
    private fun setSortOrder(sortOrder: Int) {
        // Usage order needs usage access. Without it the dialog is shown and the setting keeps its
        // old value, yet the title and refresh below still run. For example, choosing usage
        // without access leaves the title on the by-name text.
        if (sortOrder == AllAppsViewModel.SORT_BY_USAGE) {
            if (LauncherAppsProvider.hasUsageAccess(requireContext())) {
                appSettings.allAppsSortOrder = AllAppsViewModel.SORT_BY_USAGE
            } else {
                showUsageAccessDialog()
            }
        } else {
            appSettings.allAppsSortOrder = AllAppsViewModel.SORT_BY_NAME
        }
        updateTitle()
        viewModel.refresh()
    }

    private fun updateTitle() {
        // For example, with first "Apps" (length 4), the title is "Apps\n" plus the second part.
        // Bold covers 0..4, and the 0.8 size runs from 5 to the end, skipping the newline.
        val secondPart = if (appSettings.allAppsSortOrder == AllAppsViewModel.SORT_BY_USAGE) {
            resources.getString(R.string.sort_by_usage)
        } else {
            resources.getString(R.string.sort_by_name)
        }

        val first = resources.getString(R.string.apps)
        val title = "$first\n$secondPart"

        val spannable = SpannableString(title)
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, first.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(RelativeSizeSpan(0.8F), first.length + 1, title.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        (getCachedView(R.id.applications_text) as AppCompatTextView).text = spannable
    }


    private fun showSortMenu(v: View) {
        // allApps is passed only so the inflater builds matching layout params. The card is
        // attached later, once its pre-draw hook is set.
        val card: CardView = LayoutInflater.from(v.context).inflate(R.layout.all_apps_list_type_chooser, allApps, false) as CardView
        val params = card.layoutParams as ViewGroup.MarginLayoutParams
        // Places the card just below the title, 16dp from the left, and at least as wide as the
        // title.
        params.topMargin = v.top + v.height
        params.leftMargin = AppUtils.dpToPx(resources, 16)
        if (params.width < v.width) {
            params.width = v.width
        }
        card.layoutParams = params
        // The click handlers hold allApps weakly. If it is gone, a click does nothing and the sort
        // order is unchanged.
        val allAppsReference = WeakReference(allApps)
        card.findViewById<View>(R.id.sort_by_name).setOnClickListener(DebouncedClickListener(true) { _ ->
            val parent = allAppsReference.get()
            if (parent != null) {
                parent.removeView(card)
                setSortOrder(AllAppsViewModel.SORT_BY_NAME)
            }
        })
        card.findViewById<View>(R.id.sort_by_usage).setOnClickListener(DebouncedClickListener(true) {
            val parent = allAppsReference.get()
            if (parent != null) {
                parent.removeView(card)
                setSortOrder(AllAppsViewModel.SORT_BY_USAGE)
            }
        })
        // Runs the reveal once, just before the card's first draw when its bounds are known, then
        // removes itself.
        OneShotPreDrawListener.add(card, ShowCardRunnable(card, v, card))
        allApps!!.addView(card)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the superclass teardown so later lookups search the next view tree.
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Hits return the cached view. Misses search this.view and cache only a found view, so ids not
     * found are searched again on each call. It returns null before the view exists or after it is
     * destroyed.
     */
    fun getCachedView(viewID: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        val view = cache[viewID]
        if (view == null) {
            val found = this.view?.findViewById<View>(viewID)
            if (found != null) {
                cache[viewID] = found
                return found
            }
            return null
        }
        return view
    }
}
