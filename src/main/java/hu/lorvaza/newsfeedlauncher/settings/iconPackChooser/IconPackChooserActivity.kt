/*
 * Lets the user pick an icon pack from a list. onCreate builds a RecyclerView in code, adds it to
 * the container and fills the adapter from IconPackViewModel's iconPacks LiveData. A tap reaches
 * applyIconPack through a handler that holds the activity weakly. applyIconPack stores the choice
 * in AppSettings, queues a background reload of the icon pack manager and finishes with RESULT_OK
 * without waiting for the reload.
 */
package hu.lorvaza.newsfeedlauncher.settings.iconPackChooser

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener
import hu.lorvaza.newsfeedlauncher.IconPackManager
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.icons.IconPackItem
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils
import java.lang.ref.WeakReference

class IconPackChooserActivity : BaseActivity() {

    /**
     * This field is assigned in onCreate before the list and the observer use it.
     */
    private lateinit var iconPackAdapter: IconPackAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        setHeaderTitle(R.string.icon_pack_chooser_title)

        val headerLayout = findViewById<ViewGroup>(R.id.headerLayout)
        // The header layout is passed in here, and the listener is added to the list's scroll
        // listeners below.
        val headerScrollListener = HeaderScrollListener(headerLayout)

        val handler = IconPackItemClickHandler(WeakReference(this))
        iconPackAdapter = IconPackAdapter(handler)

        // The list is built in code, and R.id.list is set so it can still be found by that id.
        val list = RecyclerView(this).apply {
            id = R.id.list
            layoutManager = LinearLayoutManager(this.context)
            adapter = iconPackAdapter
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addOnScrollListener(headerScrollListener)
            this.clipToPadding = false
            this.setHasFixedSize(true)
            ViewUtils.setupList(this, true, true, true)
        }
        val container = findViewById<LinearLayout>(R.id.container)
        container.addView(list)

        // ViewModelProvider(this) returns the same IconPackViewModel across configuration changes,
        // so the loaded packs survive a rotation.
        val viewModel = ViewModelProvider(this).get(IconPackViewModel::class.java)

        // The observer is bound to this activity's lifecycle, so setItems runs while the activity
        // is started and again on each new iconPacks value.
        viewModel.iconPacks.observe(this@IconPackChooserActivity, Observer { items ->
            iconPackAdapter.setItems(items)
        })
    }

    fun applyIconPack(item: IconPackItem) {
        val settings = AppSettings.getInstance(this)

        val name = item.name
        // The default entry is recognised by its display title. If the name equals the localized
        // default title, "default" is stored; otherwise the pack's package name is stored.
        settings.iconPackName = if (name == resources.getString(R.string.default_iconpack_title)) {
            "default"
        } else item.packageName

        val iconPackManager = (application as NewsFeedApplication).iconPackManager

        // The setting is written before the reload is queued.
        TaskRunner.execute(
                IconPackApplyTask(iconPackManager)
        )

        // The result is set and the activity finishes right away, so the caller can resume before
        // the reload has finished.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * This is a nested, not inner, class that holds only the manager, so the queued task keeps no
     * reference to the activity.
     */
    private class IconPackApplyTask(
            private val iconPackManager: IconPackManager
    ) : Runnable {

        override fun run() {
            iconPackManager.reload()
        }
    }

    /**
     * It holds the activity only through a weak reference, so a tap after the activity is
     * collected does nothing.
     */
    private class IconPackItemClickHandler(
            private val activityRef: WeakReference<IconPackChooserActivity>
    ) : (IconPackItem) -> Unit {

        override fun invoke(item: IconPackItem) {
            onItemSelected(item)
        }

        fun onItemSelected(item: IconPackItem) {
            activityRef.get()?.applyIconPack(item)
        }
    }
}
