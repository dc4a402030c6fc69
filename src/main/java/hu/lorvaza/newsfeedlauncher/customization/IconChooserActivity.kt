/*
 * Shows the icons of one icon pack in a four-column grid that can be searched, and returns the
 * tapped icon to the caller. onCreate reads the pack package and display name from the launching
 * intent and hands the package to IconChooserViewModel. Each state the view model emits drives the
 * loading indicator and replaces the adapter's list. Typed text flows through SearchTextWatcher
 * into the view model's filter. A tap reaches returnIcon through a weakly held callback, which
 * puts the pack package and resource name into the result and finishes.
 */
package hu.lorvaza.newsfeedlauncher.customization

import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.AppUtils
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.layouts.InterceptableFrameLayout
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.utils.MotionTouchHelper
import kotlinx.android.synthetic.main.icon_chooser_layout.*
import java.lang.ref.WeakReference

class IconChooserActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.icon_chooser_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which is the order Android needs for a theme to style the
        // views inflated afterwards.
        ThemeHelper.applyTheme(this)

        super.onCreate(savedInstanceState)

        val intent = getIntent()
        // If either extra is missing, onCreate returns here, leaving the screen with no delegate,
        // adapter or observer.
        val packPackage = intent.getStringExtra("ICON_PACK_PACKAGE") ?: return
        val packName = intent.getStringExtra("ICON_PACK_NAME") ?: return

        // While open, a touch outside the search field closes it and is consumed
        container.delegate = object : InterceptableFrameLayout.InterceptDelegate {
            // hit is only computed while the drawer is open; returning true keeps the touch from
            // reaching the children.
            override fun shouldIntercept(ev: MotionEvent): Boolean {
                val isDrawerOpen = MotionTouchHelper.isOpen(actionbar_motion_layout)
                val hit: Boolean =
                    isDrawerOpen && AppUtils.isTouchInsideView(
                        search,
                        ev
                    )

                return if (isDrawerOpen && !hit) {
                    MotionTouchHelper.close(this@IconChooserActivity)
                    true
                } else {
                    false
                }
            }
        }

        setHeaderTitle(packName)

        val headerLayout: ViewGroup = findViewById(R.id.headerLayout)
        val scrollListener = HeaderScrollListener(headerLayout)
        val viewModel: IconChooserViewModel = ViewModelProvider(this).get(
            IconChooserViewModel::class.java
        )

        // The adapter's callback holds the activity only weakly, so once it is collected,
        // selections are ignored.
        val weakThis = WeakReference(this)

        val adapter = IconAdapter(
            context = this,
            viewModel = viewModel,
            itemSelectionCallback = IconSelectionCallback(weakThis)
        )
        // Called before setAdapter, because RecyclerView throws if stable ids are changed while
        // the adapter has registered observers.
        adapter.setHasStableIds(true)

        // Cleared before the watcher is added, so this clear never sends a filter to the view
        // model.
        search.text.clear()
        search.addTextChangedListener(SearchTextWatcher(viewModel))
        list.apply {
            id = R.id.list
            // Four spans per row; IconSpanSizeLookup lets a header fill the whole row.
            val gridLayoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
            gridLayoutManager.spanSizeLookup = IconSpanSizeLookup(
                adapter,
                headerScrollListener = scrollListener
            )
            layoutManager = gridLayoutManager

            setAdapter(adapter)
            addOnScrollListener(scrollListener)
            clipToPadding = false
            setHasFixedSize(true)
        }

        viewModel.setIconPack(packPackage = packPackage)
        viewModel.getIcons().observe(
            this,
            Observer { state ->
                animateLoading(state.loading)
                adapter.submitList(state.items)
                actionbar_motion_layout.requestLayout()
            }
        )
    }

    override fun onDestroy() {
        // Drops the anonymous delegate, which captures this activity, so the container stops
        // referencing it; container may already be null here.
        container?.delegate = null
        super.onDestroy()
    }

    /**
     * Forwards an adapter tap to returnIcon, or does nothing if the activity is gone.
     */
    private class IconSelectionCallback(
        private val weakThis: WeakReference<IconChooserActivity>
    ) : (IconResource) -> Unit {
        override fun invoke(icon: IconResource) {
            onIconSelected(icon)
        }

        private fun onIconSelected(icon: IconResource) {
            val activity = weakThis.get() ?: return
            activity.returnIcon(icon)
        }

    }

    private class SearchTextWatcher(
        private val viewModel: IconChooserViewModel
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Runs on every edit, so the filter tracks each keystroke; a null sequence is passed
            // on as a null filter.
            viewModel.setFilter(s?.toString())
        }
    }

    private class IconSpanSizeLookup(
        private val adapter: IconAdapter,
        @Suppress("UNUSED_PARAMETER")
        headerScrollListener: HeaderScrollListener
    ) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // With 4 spans, a header item takes a full row, while other items take 1 span each, so
            // four icons share a row.
            return if (adapter.getItemAt(position) is IconHeaderItem) 4 else 1
        }

    }

    /**
     * Fades the indicator in or out over 300 ms, and starts or stops its drawable only when that
     * drawable is an AnimatedVectorDrawable; does nothing if the view is null.
     */
    private fun animateLoading(loading: Boolean) {
        val loadingIndicator = loadingIndicator ?: return
        if (loading) {
            val indicatorDrawable = loadingIndicator.drawable
            loadingIndicator.animate().alpha(1f).setDuration(300L).start()
            if (indicatorDrawable is AnimatedVectorDrawable) {
                indicatorDrawable.start()
            }
        } else {
            val indicatorDrawable = loadingIndicator.drawable
            loadingIndicator.animate().alpha(0f).setDuration(300L).start()
            if (indicatorDrawable is AnimatedVectorDrawable) {
                indicatorDrawable.stop()
            }
        }
    }

    /**
     * Puts the icon's own package under the same key as the input extra, so
     * IconPackChooserActivity can pass this intent on unchanged.
     */
    private fun returnIcon(icon: IconResource) {
        val intent = Intent()
        intent.putExtra("ICON_PACK_PACKAGE", icon.packageName)
        intent.putExtra("ICON_RES_NAME", icon.resourceName)
        setResult(RESULT_OK, intent)
        finish()
    }

}
