/*
 * Hosts one home-screen page of app widgets in a DesktopLayout and runs the add and reconfigure
 * flows, which go through system activities. addWidget stores the target cell and size, allocates
 * an id, and either binds it at once or asks for bind permission. configureWidget then opens the
 * widget's own setup screen when it has one, and placeWidget hands the id, cell and size to the
 * WidgetSpaceController. Each outside step returns through onActivityResult, keyed by the request
 * code it was started with, and the pending cell and size are carried across recreation in the
 * saved-instance bundle.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.showSnackbar
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.widgets.WidgetHostView
import hu.lorvaza.newsfeedlauncher.widgets.WidgetItem
import hu.lorvaza.newsfeedlauncher.widgets.WidgetChooserFragment
import hu.lorvaza.newsfeedlauncher.utils.setPaddings
import java.util.HashMap

class HomeScreenWidgetSpaceFragment : HomeScreenPageFragment() {

	/**
	 * Host view being reconfigured. reconfigureWidget sets it so the 276 result can reuse its cell
	 * and span, and it is cleared afterwards.
	 */
	private var pendingWidget: WidgetHostView? = null
	/**
	 * Target cell and span of a widget being added. addWidget sets them, placeWidget consumes
	 * them, and a cancel drops them; both must be non-null when placeWidget runs, or its !!
	 * throws.
	 */
	private var pendingWidgetLocation: Point? = null
	private var pendingWidgetSize: Point? = null

	/**
	 * Exists only between onViewCreated and onDestroyView, so the !! uses below fail outside that
	 * window.
	 */
	private var controller: WidgetSpaceController? = null
	private var viewCache: HashMap<Int, View>? = null

	override fun onBackPressed(): Boolean {
		controller?.let { widgetSpace ->
			widgetSpace.onPause()
			widgetSpace.onResume()

			try {
				widgetSpace.onDestroy()
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		return false
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (Activity.RESULT_OK == resultCode) {
			if (data == null) {
				return
			}
			// -1 when the result carries no widget id.
			val appWidgetId: Int = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
			try {
				// The codes match the launches: 1876 comes from addWidget's bind request, 2156
				// from configureWidget, and 276 from reconfigureWidget.
				when (requestCode) {
					1876 -> {
						// The user returns from the bind permission dialog.
						try {
							configureWidget(appWidgetId)
						} catch (e: SecurityException) {
							// If opening setup fails with a SecurityException, the widget is
							// placed without configuration.
							e.printStackTrace()
							placeWidget(appWidgetId)
						}
					}
					2156 -> {
						// The user returns from widget configuration.
						placeWidget(appWidgetId)
					}
					276 -> {
						// The user returns from reconfiguring an existing widget.
						if (pendingWidget == null) {
							Log.e(TAG, "Error when reconfigure the widget.")
						} else {
							try {
								// The widget is bound again with the same id at the old view's
								// cell and span, and the old view is then removed from the layout.
								val spaceParams = pendingWidget!!.layoutParams as DesktopLayout.LayoutParams
								controller!!.bindWidget(
									appWidgetId,
									spaceParams.cellX(),
									spaceParams.cellY(),
									spaceParams.spanX(),
									spaceParams.spanY(),
									true,
									null
								)
								(view as DesktopLayout).removeView(pendingWidget)
							} catch (e: NullPointerException) {
								Log.e(TAG, "Error when reconfigure the widget.")
							}
						}
						pendingWidget = null
					}
					else -> {
						Log.e(TAG, "Unsolicited requestCode!")
					}
				}
			} catch (e: NullPointerException) {
				// The NullPointerException covers the !! on the controller or on the pending
				// state, for example a result that arrives after onDestroyView has nulled the
				// controller.
				e.printStackTrace()
				showSnackbar(requireView(), R.string.cant_create_or_reconfigure_widget)
			} catch (e: SecurityException) {
				e.printStackTrace()
				showSnackbar(requireView(), R.string.cant_create_or_reconfigure_widget)
			}
		} else if (Activity.RESULT_CANCELED == resultCode) {
			try {
				// When a cancel carries no data, only the pending placement is dropped.
				if (data == null) {
					pendingWidgetLocation = null
					pendingWidgetSize = null
					return
				}
				val appWidgetId: Int = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
				val main: Main = requireActivity() as Main
				main.appWidgetHost!!.deleteAppWidgetId(appWidgetId) // delete widget if user return before any widget setup
				pendingWidgetLocation = null
				pendingWidgetSize = null
			} catch (e: NullPointerException) {
				e.printStackTrace()
				showSnackbar(requireView(), R.string.cant_create_or_reconfigure_widget)
			} catch (e: SecurityException) {
				e.printStackTrace()
				showSnackbar(requireView(), R.string.cant_create_or_reconfigure_widget)
			}
		}
	}

	/**
	 * Reads the provider info of an id that is already bound. Both callers catch a
	 * SecurityException from here and fall back to placeWidget.
	 */
	private fun configureWidget(appWidgetId: Int) {
		val appContext = requireContext().applicationContext
		val appWidgets: AppWidgetManager =
			(appContext as NewsFeedApplication).appWidgetManager()
		val appWidgetInfo: AppWidgetProviderInfo = appWidgets.getAppWidgetInfo(appWidgetId)

		if (appWidgetInfo.configure != null) {
			val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).apply {
				component = appWidgetInfo.configure
				putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
				putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, appWidgetInfo.profile)
			}

			// The result comes back as 2156 and leads to placeWidget.
			startActivityForResult(intent, 2156)
		} else {
			placeWidget(appWidgetId)
		}
	}

	/**
	 * Last step of adding a widget. Afterwards the pending pair is cleared so a stale cell and
	 * size are not reused by a later add.
	 */
	private fun placeWidget(appWidgetId: Int) {
		// Add the widget to this page
		controller!!.bindNewWidget(
			appWidgetId,
			pendingWidgetLocation!!.x,
			pendingWidgetLocation!!.y,
			pendingWidgetSize!!
		)

		pendingWidgetSize = null
		pendingWidgetLocation = null
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// Restores the placement saved by onSaveInstanceState, so an add flow interrupted by
		// recreation can still finish in onActivityResult. Only the size key is checked, and the
		// location is read alongside it.
		if (savedInstanceState != null && savedInstanceState.containsKey("mPendingWidgetSize")) {
			this.pendingWidgetLocation = savedInstanceState.getParcelable("mPendingWidgetLocation")
			this.pendingWidgetSize = savedInstanceState.getParcelable("mPendingWidgetSize")
		}

		// The page index comes from the arguments set by newInstance. requireArguments throws if
		// the fragment was created without arguments.
		return DesktopLayout(inflater.context, requireArguments().getInt("position")).apply {
			val layoutParams = RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)

			setPaddings(bottom = true)
			this.layoutParams = layoutParams
			id = R.id.widget_host
		}
	}

	override fun onDestroyView() {
		// The controller is told first, while the view still exists, and then dropped so no later
		// callback reaches the old layout.
		controller?.onDestroyView()
		controller = null
		pendingWidget = null
		super.onDestroyView()
		clearViewCache()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// These keys must stay the same as the ones onCreateView reads back.
		controller?.onSaveInstanceState(outState)
		pendingWidgetSize?.let { size: Point ->
			outState.putParcelable("mPendingWidgetSize", size)
		}

		pendingWidgetLocation?.let { location: Point ->
			outState.putParcelable("mPendingWidgetLocation", location)
		}

		super.onSaveInstanceState(outState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val main = requireActivity() as Main

		val position = requireArguments().getInt("position")
		// The page position is formatted into the accessibility description.
		view.contentDescription =
			String.format(getString(R.string.talkback_desktop_position), position)

		controller =
			WidgetSpaceController(main, this, view as DesktopLayout, position)

		// Only the row and column settings and the icon settings are acted on in onBroadcastReceived. Other
		// setting-change events are ignored. A new icon pack or a changed app icon reloads the page's items.
		mMessageReceiver.register(main, arrayOf("app.BroadcastEvent.TYPE_SETTING_CHANGED", "app.BroadcastEvent.TYPE_ICON_PACK_CHANGED", "app.BroadcastEvent.TYPE_APP_UPDATED"))

	}

	override fun onBroadcastReceived(intent: Intent) {
		when (intent.action) {
			"app.BroadcastEvent.TYPE_SETTING_CHANGED" -> {
				when (intent.getStringExtra("setting")) {
					"pref_desktop_col_num", "pref_desktop_row_num" -> {
						(view as? DesktopLayout)?.also { desktopLayout ->
							val settings = AppSettings[desktopLayout.context]
							// The arguments are passed as rows first, then columns.
							desktopLayout.setGridSize(settings.desktopRowNum, settings.desktopColNum)
						}
					}
					in AppIconBase.ICON_SETTINGS -> (view as? DesktopLayout)?.refresh()
				}
			}
			"app.BroadcastEvent.TYPE_ICON_PACK_CHANGED", "app.BroadcastEvent.TYPE_APP_UPDATED" -> controller?.loadWidgets()
		}
	}

	/** A long press on the page's free space opens the widget list over the home screen. */
	override fun onLongClick(view: View): Boolean {
		// The chooser is added to the parent's child fragment manager in R.id.root_view, not to
		// this page, and the ?. chain skips it when there is no parent fragment. Returning true
		// consumes the long press.
		parentFragment?.childFragmentManager?.beginTransaction()
			?.add(R.id.root_view, WidgetChooserFragment(), WidgetChooserFragment.TAG)?.commit()
		return true
	}

	fun reconfigureWidget(view: WidgetHostView) {
		try {
			// Stored before launching so the 276 result knows which view to replace; it is cleared
			// again if the launch fails.
			pendingWidget = view
			val config = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, view.appWidgetId)
				.setComponent(view.appWidgetInfo!!.configure)
			// The !! above throws when the view has no provider info, and the catch then reports
			// the error.
			startActivityForResult(config, 276)
		} catch (e: Exception) {
			e.printStackTrace()
			showSnackbar(requireView(), R.string.cant_create_or_reconfigure_widget)
			pendingWidget = null
		}
	}

	fun addWidget(item: WidgetItem, pos: Point, size: Point) {
		try {
			// The cell and size are stored before any step that may leave the fragment, because
			// placeWidget reads them either right away or after a result.
			val main = requireActivity() as Main
			pendingWidgetLocation = pos
			pendingWidgetSize = size
			val widgets: AppWidgetManager = (main.applicationContext as NewsFeedApplication).appWidgetManager()
			val appWidgetId: Int = main.appWidgetHost!!.allocateAppWidgetId()
			// Binding succeeds directly only when the launcher is already allowed to bind this
			// provider. Otherwise the system bind dialog is opened and its answer returns as 1876.
			if (widgets.bindAppWidgetIdIfAllowed(appWidgetId, item.info.provider, null)) {

				// This checks the item's own info, while configureWidget reads the info again from
				// the manager for the bound id.
				if (item.info.configure != null) {
					try {
						configureWidget(appWidgetId)
					} catch (e: SecurityException) {
						placeWidget(appWidgetId)
					}
				} else {
					placeWidget(appWidgetId)
				}
			} else {
				try {
					// Request permission
					val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, item.info.provider)
					intent.putExtra(
						AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE,
						item.info.profile
					)
					startActivityForResult(intent, 1876)
				} catch (e: ActivityNotFoundException) {
					e.printStackTrace()
					showSnackbar(
						view as ViewGroup,
						R.string.cant_create_or_reconfigure_widget
					)
				}
			}
		} catch (e: SecurityException) {
			e.printStackTrace()
			showSnackbar(view as ViewGroup, R.string.cant_create_or_reconfigure_widget)
		}
	}

	fun clearViewCache() {
		// Does nothing while viewCache is null.
		viewCache?.apply {
			clear()
		}
	}

	companion object {

		private val TAG: String = HomeScreenWidgetSpaceFragment::class.java.simpleName

		/**
		 * Stores the page position under "position", the key that onCreateView and onViewCreated
		 * read.
		 */
		fun newInstance(position: Int): HomeScreenWidgetSpaceFragment {
			val fragment = HomeScreenWidgetSpaceFragment()
			fragment.arguments = Bundle().apply {
				putInt("position", position)
			}
			return fragment
		}
	}
}
