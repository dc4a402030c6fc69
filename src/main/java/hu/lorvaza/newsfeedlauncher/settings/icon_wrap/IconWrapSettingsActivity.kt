/*
 * Builds a settings screen that lists apps in a RecyclerView, placed in the activity's container
 * under a header that reacts to scrolling, so each app's icon wrap scale can be adjusted. The list
 * comes from IconWrapViewModel's state, turned into LiveData and passed through AppListObserver
 * into IconWrapAdapter. Edits go the other way: the adapter calls WrapStyleUpdater with the app,
 * its config and the new scale.
 */
package hu.lorvaza.newsfeedlauncher.settings.icon_wrap

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.icons.IconWrapConfig
import hu.lorvaza.newsfeedlauncher.icons.IconWrapItem
import hu.lorvaza.newsfeedlauncher.icons.IconWrapRepository
import hu.lorvaza.newsfeedlauncher.icons.IconWrapViewModel
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.LauncherAppsProvider
import hu.lorvaza.newsfeedlauncher.LoadState
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.IconPackManager
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils

class IconWrapSettingsActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		// Runs before super.onCreate, so whatever theme it sets is in place before the base
		// activity builds any views.
		ThemeHelper.applyTheme(this)
		super.onCreate(savedInstanceState)

		val application = applicationContext as NewsFeedApplication
		val customizationRepository = application.iconWrapRepository

		val appModelStore = application.appsProvider
		val iconPackManager = application.iconPackManager

		val wrapStyleUpdater = WrapStyleUpdater(customizationRepository, appModelStore, iconPackManager)
		val adapter = IconWrapAdapter(wrapStyleUpdater)

		val headerLayout = this.findViewById<ViewGroup>(R.id.headerLayout)
		// The recycler below is given this listener, so scrolling the list is what drives the
		// header.
		val headerScrollListener = HeaderScrollListener(headerLayout)

		val recycler = RecyclerView(this).apply {
			id = R.id.list
			layoutManager = LinearLayoutManager(context)
			this.adapter = adapter
			layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			addOnScrollListener(headerScrollListener)
			// Lets rows scroll into the list's padding area instead of being clipped at it.
			clipToPadding = false
			ViewUtils.setupList(this, true, true, true)
		}

		this.findViewById<LinearLayout>(R.id.container).addView(recycler)
		setHeaderTitle(R.string.adjust_wrap_style)

		val viewModel: IconWrapViewModel = ViewModelProvider(this).get(IconWrapViewModel::class.java)
		// Any state other than LoadState.Success maps to null, so the adapter gets a null list
		// while loading or on failure. The observer is bound to this activity's lifecycle.
		viewModel.state.asLiveData().map { (it as? LoadState.Success)?.data }.observe(this, AppListObserver(adapter))
	}

	// Stores the new wrap value and refreshes the app's icon.
	private class WrapStyleUpdater(
		private val customizationRepository: IconWrapRepository,
		private val appModelStore: LauncherAppsProvider,
		private val iconPackManager: IconPackManager
	) : Function3<AppModel, IconWrapConfig, Float, Unit> {
		/**
		 * Changes the config in place and saves it before reloading the app model and telling the
		 * icon pack manager that the package changed.
		 */
		override fun invoke(appModel: AppModel, iconCustomization: IconWrapConfig, value: Float) {
			iconCustomization.wrapScale = value
			customizationRepository.save(iconCustomization)
			appModelStore.reload(appModel)
			iconPackManager.onPackageChanged(appModel.packageName, appModel.user)
		}
	}

	private class AppListObserver(
		private val adapter: IconWrapAdapter
	) : Observer<List<IconWrapItem>?> {
		/**
		 * Passes the list unchanged to the adapter, including null.
		 */
		override fun onChanged(items: List<IconWrapItem>?) {
			submitList(items)
		}

		private fun submitList(items: List<IconWrapItem>?) {
			adapter.submitList(items)
		}
	}
}
