/*
 * Settings screen listing per-app icon wrap configurations in a list filled from a view model's
 * load state. Changing an item's scale in the adapter writes it to the config, saves it on a
 * background dispatcher, invalidates the cached icon and notifies the launcher repository. A
 * toolbar menu button opens a blurred popup card anchored below it, whose single item resets all
 * configurations through the view model. Clicks from both the toolbar action and the popup item go
 * to onClick, which routes them by view id.
 */
package hu.lorvaza.newsfeedlauncher.settings.icons.icon_wrap

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import hu.lorvaza.newsfeedlauncher.layouts.BlurCardView
import hu.lorvaza.newsfeedlauncher.layouts.RoundedRecyclerView
import kotlinx.coroutines.launch
import unnamed.AppAccess
import unnamed.AppSettings
import unnamed.ContentMode
import unnamed.CoroutineDispatchers
import unnamed.DimenIds
import unnamed.DrawableIds
import unnamed.IconWrapAdapter
import unnamed.IconWrapViewModel
import unnamed.IntegerIds
import unnamed.LifecycleObservers
import unnamed.LifecycleScopes
import unnamed.LoadState
import unnamed.PopupAnimator
import unnamed.PopupMenuItems
import unnamed.SettingsActivityBinding
import unnamed.SettingsBaseActivity
import unnamed.StringIds
import unnamed.ThemeColors
import unnamed.ViewIds
import unnamed.applyInsetsAsMargin
import unnamed.applyInsetsAsPadding
import unnamed.locationBuffer

class IconWrapSettingsActivity : SettingsBaseActivity() {

    /**
     * Assigned in onCreate before any view exists, so the !! in onClick relies on that order.
     */
    private var viewModel: IconWrapViewModel? = null

    private fun showPopupMenu(anchor: View) {
        // getLocationInWindow writes the anchor's window x and y into this shared buffer, and
        // index 1 is the y.
        val location = locationBuffer
        anchor.getLocationInWindow(location)
        val anchorY = location[1]
        val root = findViewById<FrameLayout>(android.R.id.content)
        val context = root.context
        val resources = context.resources
        val displayMetrics = resources.displayMetrics

        val card = BlurCardView(context)
        card.id = ViewIds.popup_card
        card.setBlurEnabled(AppSettings.getInstance(context).isBlurEnabled())
        card.setNonBlurBackgroundColor(ThemeColors.of(context).surfaceColor)
        card.setOverlayColorRef(5)
        card.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Six density-independent pixels, e.g. density 2.0 gives 12 px of elevation.
        card.elevation = displayMetrics.density * 6.0f
        card.setBlurRadius(resources.getDimension(DimenIds.popup_blur_radius))
        card.setDownSampleFactor(resources.getInteger(IntegerIds.blur_down_sample_factor))

        val container = LinearLayoutCompat(context)
        container.id = ViewIds.popup_container
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        container.orientation = LinearLayoutCompat.VERTICAL
        // The popup item's clicks are sent to this activity, where onClick handles the reset_all
        // id.
        PopupMenuItems.addItem(
            PopupMenuItems.wrap(container),
            ViewIds.reset_all,
            StringIds.reset_all,
            0,
            this
        )
        card.addView(container)

        val params = card.layoutParams as FrameLayout.LayoutParams
        // Places the card's top edge right at the anchor's bottom edge, in window coordinates.
        params.topMargin = anchorY + anchor.height
        params.marginEnd = this.resources.getDimensionPixelSize(DimenIds.popup_margin_end)
        params.gravity = Gravity.TOP or Gravity.END
        val maxWidth = root.width - params.marginEnd * 2
        if (params.width > maxWidth) {
            params.width = maxWidth
        }
        card.layoutParams = params
        // The card is animated from the anchor and then added on top of the activity's content.
        card.applyInsetsAsMargin(bottom = true)
        PopupAnimator.animateIn(card, anchor)
        root.addView(card)
    }

    override fun onClick(view: View) {
        when (view.id) {
            ViewIds.menu_button -> showPopupMenu(view)
            // resetAll is delegated to the view model, and the list updates through the observed
            // state.
            ViewIds.reset_all -> viewModel!!.resetAll()
            else -> super.onClick(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(this)[IconWrapViewModel::class.java]
        this.viewModel = viewModel
        super.onCreate(savedInstanceState)

        val application = AppAccess.from(this)
        val iconWrapRepository = application.getIconWrapRepository()
        val iconCache = application.getIconCache()
        val launcherRepository = application.getLauncherRepository()
        val scope = LifecycleScopes.of(this)

        // The callback mutates the item's config in place, so the new scale is visible before the
        // save finishes.
        val adapter = IconWrapAdapter(this, scope) { item, scale ->
            val app = item.app
            val config = item.config
            config.setWrapScale(scale)
            // The key is computed on the calling thread before the background work starts.
            val key = app.createKey()
            // Persist the change in the background, then refresh the affected icon
            scope.launch(CoroutineDispatchers.background()) {
                // Save, cache invalidation and change notification run in this order, so the
                // refreshed icon is built after the new config is stored.
                iconWrapRepository.save(config)
                iconCache.invalidate(key)
                launcherRepository.notifyAppChanged(key)
            }
        }

        // Every state updates the loading flag, so any state other than Loading clears it; only
        // Success replaces the list contents.
        LifecycleObservers.observe(this, viewModel.state) { state ->
            setLoading(state is LoadState.Loading)
            if (state is LoadState.Success) {
                adapter.submitList(state.data)
            }
        }

        val list = RoundedRecyclerView(this)
        list.id = ViewIds.icon_wrap_list
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        list.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Together with the inset padding below, items can scroll into the padded area under the
        // system bars and keyboard.
        list.clipToPadding = false
        list.setHasFixedSize(true)
        list.applyInsetsAsPadding(top = true, bottom = true, ime = true)
        (getViewBinding() as SettingsActivityBinding).container.addView(list)

        // The menu action reports its click to this activity's onClick, which opens the popup.
        setToolbarTitle(StringIds.icon_wrap)
        addToolbarAction(
            ViewIds.menu_button,
            StringIds.more_options,
            DrawableIds.ic_more,
            true,
            listener = this
        )
        (getViewBinding() as SettingsActivityBinding).root.contentMode = ContentMode.LIST
    }
}
