/*
 * Shows every installed app in a grid inside an inflated all-apps layout, fed by a background
 * loader, and keeps the grid current from local broadcasts. onCreateView binds the views, builds
 * the grid adapter, registers for the broadcast actions and starts the loader, whose results reach
 * applyLoadedApps through onLoadFinished. The header opens drop-downs that either change the
 * stored sort mode or swap in a list adapter, and each change reloads through the same loader
 * after its hidden-package filter is set. Long presses open a shortcut pop-up and lock grid
 * scrolling until clearPopUp or enableScroll unlocks it, and drags build a separate copy of the
 * icon for the shadow.
 */
package hu.lorvaza.newsfeedlauncher.apps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import hu.lorvaza.newsfeedlauncher.BroadcastManager;
import hu.lorvaza.newsfeedlauncher.IconGlowHelper;
import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.FolderAnimator;
import hu.lorvaza.newsfeedlauncher.AppUtils;
import hu.lorvaza.newsfeedlauncher.desktop.DesktopItemInfo;
import hu.lorvaza.newsfeedlauncher.desktop.DragInfo;
import hu.lorvaza.newsfeedlauncher.desktop.GridPosition;
import hu.lorvaza.newsfeedlauncher.desktop.IconDragHandler;
import hu.lorvaza.newsfeedlauncher.layouts.AllApps;
import hu.lorvaza.newsfeedlauncher.layouts.AllAppsGrid;
import hu.lorvaza.newsfeedlauncher.layouts.AppDesktopItemPreview;
import hu.lorvaza.newsfeedlauncher.layouts.AppIcon;
import hu.lorvaza.newsfeedlauncher.layouts.AppItemView;
import hu.lorvaza.newsfeedlauncher.layouts.AppShortCut;
import hu.lorvaza.newsfeedlauncher.layouts.QuickShortCutContainer;
import hu.lorvaza.newsfeedlauncher.listeners.AppBarScrollListener;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;
import hu.lorvaza.newsfeedlauncher.settings.LayoutSettings;
import hu.lorvaza.newsfeedlauncher.notifications.NotificationInfo;
import hu.lorvaza.newsfeedlauncher.notifications.NotificationKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the click, long-click and drag handler for grid items, as the loader callback and as the
 * broadcast listener, so most methods assume onCreateView has already run and set the fields.
 */
public class AppsGridFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks, IconDragHandler, BroadcastManager.Listener, QuickShortCutContainer.OnCloseListener {

	private static final String TAG = AppsGridFragment.class.getSimpleName();

	/**
	 * Registered as a whole in onCreateView; every action here has a case in handleBroadcast, so
	 * an action added here needs a matching case there.
	 */
	private static final String[] broadcastActions = {
			"app.BroadcastEvent.TYPE_APP_ADDED",
			"app.BroadcastEvent.TYPE_APP_UPDATED",
			"app.BroadcastEvent.TYPE_APP_REMOVED",
			"app.BroadcastEvent.TYPE_ICON_PACK_CHANGED",
			"app.BroadcastEvent.TYPE_NOTIFICATION_FULL_REFRESH",
			"app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH",
			"app.BroadcastEvent.TYPE_NOTIFICATION_REFRESH",
			"app.BroadcastEvent.TYPE_SETTING_CHANGED"
	};

	@BindView(R.id.container)
	ConstraintLayout mGridAppBar;
	@BindView(R.id.appslist)
	AllAppsGrid grid;
	@BindView(R.id.applications_text)
	TextView appMenuText;

	private Unbinder unbinder;

	/**
	 * Holds either the grid adapter or, after hiding apps is chosen, the list adapter;
	 * usesListAdapter and showGridAdapter tell them apart by type.
	 */
	private AppGridAdapter adapter;
	private Main mainActivity;
	private BroadcastManager receiver;
	/**
	 * Shared by every reload path, and each path sets the hidden-package filter before forceLoad
	 * because the loader keeps the last value it was given.
	 */
	private AppListLoader loader;
	private AppSettings settings;

	/**
	 * Root view returned from onCreateView; pop-ups and drop-downs are added to it and removed
	 * from it directly.
	 */
	private AllApps allApps;

	@Override
	public boolean onLongClick(View view) {
		Log.w(TAG, "onItemLongClick()");

		// A long press may land on a child of the icon, so one level up is checked before the type
		// test.
		if (view.getParent() instanceof AppIcon) {
			view = (View) view.getParent();
		}
		if (view instanceof AppIcon) {
			// Scrolling stays off while the pop-up is open; clearPopUp turns it back on when the
			// pop-up reports closing.
			grid.setScrollState(false);
			QuickShortCutContainer popUp = ((AppIcon) view).createPopUp(mainActivity);
			allApps.addView(popUp);
			popUp.setOnCloseListener(this);
		}
		// The press is consumed even when the view is not an icon, so no click follows it.
		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		// Returning false leaves every touch to the normal click and long-click handling.
		return false;
	}

	/**
	 * Starts dragging the icon
	 */
	@Override
	public void startIconDrag(View view, Point touchDelta) {
		// The drag may start from the item itself or from one of its children, in which case the
		// parent is taken as the item.
		AppItemView appItemView;
		if (view instanceof AppItemView) {
			appItemView = (AppItemView) view;
		} else {
			appItemView = (AppItemView) view.getParent();
		}
		Context context = requireContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// A fresh view is built for the shadow instead of reusing the grid cell; icons inflate a
		// plain icon layout, and anything else is treated as a shortcut and rebuilt from its
		// shortcut model.
		AppItemView toDrag;
		if (appItemView instanceof AppIcon) {
			toDrag = (AppItemView) inflater.inflate(R.layout.application_icon, (ViewGroup) appItemView.getParent(), false);
		} else {
			toDrag = AppShortCut.create(context, ((AppShortCut) appItemView).getQuickShortCutModel(), this, R.layout.shortcut_icon_element);
		}
		toDrag.setAppModel(appItemView.getAppModel());
		toDrag.setOnClickListener(AppsGridFragment::onAppIconClick);
		Point iconSize = settings.getLayoutSettings(context).getDesktopIconSize();
		toDrag.setLayoutParams(new RelativeLayout.LayoutParams(iconSize.x, iconSize.y));
		// Measuring with zero (unspecified) specs and laying out at the origin gives the detached
		// copy a real size, which the drag shadow needs because the copy is never attached.
		toDrag.measure(0, 0);
		toDrag.layout(0, 0, toDrag.getMeasuredWidth(), toDrag.getMeasuredHeight());

		// Hide text for now
		final TextView textView = toDrag.findViewById(R.id.text);
		if (textView != null) {
			textView.setVisibility(View.INVISIBLE);
		}

		// The shadow icon is drawn at three times this width before the glow is made; a view 150
		// px wide gives drawable bounds of 450 by 450.
		int w = toDrag.getWidth();

		// Make a copy of the icon for the drag shadow itself
		Canvas canvas = new Canvas();

		final IconGlowHelper glowHolder = IconGlowHelper.getInstance(context);
		Drawable icon = toDrag.getIcon();
		icon.setBounds(0, 0, w * 3, w * 3);
		// Multiplying by black turns every visible pixel black while keeping its alpha, so the
		// glow follows only the icon's outline; the result is tinted white below for the preview
		// background.
		icon.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
		Bitmap bitmap = glowHolder.createBitmap(icon, 1.0f, 1.0f, false);
		if (bitmap != null) {
			glowHolder.applyGlow(bitmap, canvas);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(toDrag.getLayoutParams());
		// The preview travels in the DragInfo so the drop target can show where the item will
		// land; it gets the same layout size as the dragged copy.
		final AppDesktopItemPreview desktopItemPreview = AppDesktopItemPreview.create(context, grid, false);
		desktopItemPreview.setLayoutParams(params);

		final Drawable mismatchIcon = new BitmapDrawable(getResources(), bitmap);
		mismatchIcon.setTint(Color.WHITE);

		desktopItemPreview.getIcon().setBackground(mismatchIcon);

		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(toDrag);
		mainActivity.prepareDrag();
		// The drag starts on the original grid view but carries the copy and the preview as local
		// state, with grid position 0,0 as the starting slot.
		appItemView.startDrag(null, shadowBuilder, new DragInfo(toDrag, desktopItemPreview, new GridPosition(0, 0), null), 0);

		// The label was hidden only while startDrag drew the shadow from the copy.
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
		}

		// Re-enables scrolling in case a long press locked it before the drag began.
		grid.setScrollState(true);
	}

	/**
	 * Launches the app of the clicked icon
	 */
	private static void onAppIconClick(View view) {
		AppItemView appItemView = (AppItemView) view;
		appItemView.getAppModel().launch(view);
	}

	/**
	 * Shows the app list sort chooser
	 */
	private void showSortMenu(final View anchor) {
		// Anchored to the header text: placed just below it, 16 dp from the left, and at least as
		// wide as the anchor.
		final Context context = anchor.getContext();
		final CardView dropDown = (CardView) LayoutInflater.from(context).inflate(R.layout.all_apps_list_type_chooser, allApps, false);

		// Init margins
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) dropDown.getLayoutParams();
		marginLayoutParams.topMargin = anchor.getTop() + anchor.getHeight();
		marginLayoutParams.leftMargin = AppUtils.dpToPixel(getResources(), 16);
		if (marginLayoutParams.width < anchor.getWidth()) {
			marginLayoutParams.width = anchor.getWidth();
		}
		dropDown.setLayoutParams(marginLayoutParams);

		dropDown.findViewById(R.id.sort_by_name).setOnClickListener((View sortByName) -> this.onSortByNameClicked(dropDown, sortByName));
		dropDown.findViewById(R.id.sort_by_usage).setOnClickListener((View sortByUsage) -> this.onSortByUsageClicked(dropDown, sortByUsage));

		// Runs once after the drop-down is measured (it removes itself first), widens the list and
		// its rows to one common width, then shows the drop-down and animates it out of the
		// anchor.
		dropDown.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				try {
					dropDown.getViewTreeObserver().removeOnPreDrawListener(this);

					final ConstraintLayout linearLayout = dropDown.findViewById(R.id.dropDownList);
					final int measuredWidth = linearLayout.getMeasuredWidth();
					final ViewGroup parentView = (ViewGroup) linearLayout.getParent();
					final int parentMeasuredWidth = parentView.getMeasuredWidth();

					// Example: a list measured at 300 px inside a 360 px parent gets a minimum
					// width of 360, and every row not already 360 px wide is stretched to 360.
					if (measuredWidth < parentMeasuredWidth) {
						linearLayout.setMinWidth(parentMeasuredWidth);
					}

					final int maxWidth = Math.max(measuredWidth, parentMeasuredWidth);
					final int childCount = linearLayout.getChildCount();
					for (int i = 0; i < childCount; i++) {
						final View child = linearLayout.getChildAt(i);
						if (child.getMeasuredWidth() == maxWidth) {
							continue;
						}
						child.setMinimumWidth(maxWidth);
					}

					FolderAnimator folderAnimator = new FolderAnimator(anchor, dropDown, false);
					dropDown.setVisibility(View.VISIBLE);
					folderAnimator.start();
					return true;
				} catch (IllegalStateException | NullPointerException e) {
					e.printStackTrace();
					Log.e(TAG, "Detached view!");
					return true;
				}
			}
		});
		allApps.addView(dropDown);
	}

	/**
	 * Sets usage statistics as app sort
	 */
	private void onSortByUsageClicked(CardView dropDown, View view) {
		allApps.removeView(dropDown);
		// Goes through applySortMode, which may show the permission dialog instead of switching.
		applySortMode(775);
	}

	/**
	 * Shows the all apps dropdown menu
	 */
	private void showAllAppsMenu(final View anchor) {
		final Context context = anchor.getContext();
		final CardView dropDown = (CardView) LayoutInflater.from(context).inflate(R.layout.allapps_dropdown, allApps, false);

		// Init margins
		FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) dropDown.getLayoutParams();
		// Placed below the anchor and aligned to the end edge with a 16 dp right margin, so it
		// opens under the more button.
		marginLayoutParams.gravity = Gravity.END;
		marginLayoutParams.topMargin = anchor.getTop() + anchor.getHeight();
		marginLayoutParams.rightMargin = AppUtils.dpToPixel(getResources(), 16);
		dropDown.setLayoutParams(marginLayoutParams);

		dropDown.findViewById(R.id.hide_apps).setOnClickListener(view -> onHideAppsClicked(dropDown, view));

		dropDown.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				try {
					dropDown.getViewTreeObserver().removeOnPreDrawListener(this);

					FolderAnimator folderAnimator = new FolderAnimator(anchor, dropDown, false);
					dropDown.setVisibility(View.VISIBLE);
					folderAnimator.start();
					return true;
				} catch (IllegalStateException | NullPointerException e) {
					e.printStackTrace();
					Log.e(TAG, "Detached view!");
					return true;
				}
			}
		});
		allApps.addView(dropDown);
	}

	private void onHideAppsClicked(CardView dropDown, View view) {
		allApps.removeView(dropDown);
		// After the drop-down is removed, resetAdapter swaps in the list adapter and reloads.
		resetAdapter();
	}

	/**
	 * 161: sort by name, 775: sort by usage
	 */
	private void applySortMode(int sortType) {
		// Any value other than 775 stores 161. Asking for 775 without usage-stats access leaves
		// the stored sort unchanged and opens the explanation dialog instead.
		if (sortType != 775) {
			settings.setAppListSort(161);
		} else if (!hasUsageStatsPermission()) {
			requestUsageStatsDialog();
		} else {
			settings.setAppListSort(775);
		}

		// The label update and reload run on every path, including the one that only showed the
		// dialog, so in that case the list is rebuilt with the unchanged sort.
		updateAppMenuText();
		loader.setHiddenPackages(settings.getHiddenApps());
		loader.forceLoad();
	}

	private void onSortByNameClicked(CardView dropDown, View view) {
		allApps.removeView(dropDown);
		applySortMode(161);
	}

	private void applyBackground() {
		if (allApps != null) {
			// Transparency is a percentage turned into an alpha byte and ANDed with the theme
			// color, so the theme's RGB is kept and its alpha is capped. Example: 40 gives alpha
			// 102 and color 0x66FFFFFF, so a theme color of 0xFF202020 becomes 0x66202020; 100
			// gives 255, whose shift overflows into the sign bit but still yields 0xFFFFFFFF.
			int alpha = 255 * settings.getBackgroundTransparency() / 100;
			int color = (alpha << 24) + 0xFFFFFF;
			color &= AppUtils.getAttributeColor(allApps.getContext(), R.attr.apps_grid_background);
			allApps.setBackgroundColor(color);
		}
	}

	private void updateAppMenuText() {
		final Resources resources = getResources();

		String description;
		// Any stored value other than 775 is labelled as name sort, matching how applySortMode
		// stores it.
		description = resources.getString((settings.getAppListSort() != 775) ? R.string.sort_by_name : R.string.sort_by_usage);

		// Builds a two-line label: the bold apps title above the small sort description.
		appMenuText.setText(Html.fromHtml(
				"<b>" + resources.getString(R.string.apps) + "</b>"
						+ "<br /><small>" + description + "</small>"));
	}

	private void showUsageStatsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(R.string.usage_statistics);
		builder.setMessage(R.string.usage_statistics_details);

		// OK opens the system usage-access settings page; access is checked again only on the next
		// request for usage sort.
		builder.setPositiveButton(R.string.ok, this::openUsageAccessSettings);
		builder.setNegativeButton(R.string.s_cancel, AppsGridFragment::cancelDialog);
		builder.show();
	}

	private void requestUsageStatsDialog() {
		// Posting through runOnUiThread lets the dialog be requested from any thread; on the UI
		// thread it runs right away.
		mainActivity.runOnUiThread(this::showUsageStatsDialog);
	}

	private static void cancelDialog(DialogInterface dialogInterface, int which) {
		dialogInterface.cancel();
	}

	private void openUsageAccessSettings(DialogInterface dialogInterface, int which) {
		startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
	}

	/**
	 * @return true if we have permissions to get usage statistics
	 */
	private boolean hasUsageStatsPermission() {
		final AppOpsManager appOpsManager = ContextCompat.getSystemService(mainActivity, AppOpsManager.class);
		// Starting at MODE_IGNORED makes a missing AppOpsManager count as no access.
		int mode = AppOpsManager.MODE_IGNORED;
		if (appOpsManager != null) {
			mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), mainActivity.getPackageName());
		}
		// Only MODE_ALLOWED counts; MODE_DEFAULT and every other mode give false.
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	private void resetAdapter() {
		// The grid keeps this list adapter until showGridAdapter swaps the grid adapter back in.
		adapter = new AppListAdapter(mainActivity, computeIconSize());
		grid.setAdapter(adapter);

		// No hidden package set: every app gets loaded
		loader.setHiddenPackages(null);
		loader.forceLoad();
	}

	/**
	 * Column width is the screen width minus the grid's start padding counted on both sides, split
	 * evenly over the columns; the column count must be above zero. Example: 1080 px wide, 24 px
	 * start padding and 4 columns give (1080 - 48) / 4 = 258, and integer division drops any
	 * remainder. The height stays as the settings report it.
	 */
	private Point computeIconSize() {
		LayoutSettings iconSettings = settings.getLayoutSettings(mainActivity);
		Point iconSize = iconSettings.getIconSize();

		int padding = grid.getPaddingStart() * 2;
		int numOfColumns = iconSettings.getColumnCount();
		iconSize.x = (iconSettings.getDisplayMetrics().widthPixels - padding) / numOfColumns;
		return iconSize;
	}

	public boolean usesListAdapter() {
		return adapter instanceof AppListAdapter;
	}

	public void showGridAdapter() {
		// Does nothing while the grid adapter is already in use; otherwise restores it and reloads
		// with hidden apps filtered out again.
		if (adapter instanceof AppListAdapter) {
			adapter = new AppGridAdapter(mainActivity, computeIconSize(), this);
			grid.setAdapter(adapter);
			loader.setHiddenPackages(settings.getHiddenApps());
			loader.forceLoad();
		}
	}

	@Override
	public void handleBroadcast(Intent intent) {
		// Prefixing an empty string turns a null action into the text "null", so the switch does
		// not throw and no case matches.
		switch ("" + intent.getAction()) {
			case "app.BroadcastEvent.TYPE_APP_ADDED":
			case "app.BroadcastEvent.TYPE_ICON_PACK_CHANGED": {
				if (adapter != null) {
					try {
						// requestReload makes the next load refresh every entry, so new apps and
						// icon-pack icons appear; the filter is set again because resetAdapter may
						// have cleared it.
						loader.setHiddenPackages(settings.getHiddenApps());
						loader.requestReload();
						loader.forceLoad();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}

			}
			break;
			case "app.BroadcastEvent.TYPE_APP_UPDATED": {
				if (adapter != null) {
					try {
						// Only the entry for the named package is updated; no reload is started.
						adapter.updatePackage(intent.getStringExtra("pkgName"));
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
			break;
			case "app.BroadcastEvent.TYPE_APP_REMOVED": {
				try {
					// With a null adapter this throws, and the exception is only logged.
					adapter.removePackage(intent.getStringExtra("pkgName"));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			break;
			case "app.BroadcastEvent.TYPE_NOTIFICATION_FULL_REFRESH": {
				// Only the child views now attached to the grid are refreshed, not every app held
				// by the adapter.
				int children = grid.getChildCount();

				for (int i = 0; i < children; i++) {
					View view = grid.getChildAt(i);
					if (view instanceof AppItemView) {
						((AppItemView) view).refreshNotificationBadge();
					}
				}
			}
			break;
			case "app.BroadcastEvent.TYPE_NOTIFICATION_REFRESH": {
				// Acts only when an open view with the pop-up id is a shortcut container, and
				// hands it the repository's full notification map.
				final CardView popUp = allApps.findViewById(R.id.popUp);
				if (popUp instanceof QuickShortCutContainer) {
					final androidx.b.a_2<NotificationKey, NotificationInfo> map = mainActivity.getNewsFeedApplication().getNotificationRepository().getNotifications();
					((QuickShortCutContainer) popUp).getIconPopUpNotificationView().setNotifications(map);
				}
			}
			break;
			case "app.BroadcastEvent.TYPE_HAS_NOTIFICATION_REFRESH": {
				int children = this.grid.getChildCount();
				// Zero is both the default for a missing extra and a skip signal, and the break
				// leaves the whole switch. Matching is by hash value only, so every attached item
				// whose package-user key has that hash gets its badge refreshed.
				int hashCode = intent.getIntExtra("pkgUserKey", 0);

				if (hashCode == 0) {
					break;
				}

				for (int i = 0; i < children; i++) {
					View view = grid.getChildAt(i);
					if (view instanceof AppItemView) {
						final AppItemView updateAppView = (AppItemView) view;
						int hashCode1 = updateAppView.getAppModel().getPackageUserKey().hashCode();
						if (hashCode1 == hashCode) {
							updateAppView.refreshNotificationBadge();
						}
					}
				}
			}
			break;
			case "app.BroadcastEvent.TYPE_SETTING_CHANGED": {
				final String changeID = intent.getStringExtra("setting");
				// Only the background transparency setting affects this screen; other setting
				// changes are ignored.
				if ("news_feed_background_transparency".equals(changeID)) {
					this.applyBackground();
				}
			}
			break;
		}
	}

	@Override
	public void onItemUpdated(View appView, DesktopItemInfo appDetails, boolean forceLoad) {

	}

	/**
	 * Shows the loaded apps
	 */
	public void applyLoadedApps(final Loader<List<AppEntry>> loader, final List<AppEntry> apps) {
		// Fast scroll is turned on, and kept visible, only for name sort (161).
		boolean fastScrollEnabled = settings.getAppListSort() == 161;
		grid.setFastScrollEnabled(fastScrollEnabled);
		grid.setFastScrollAlwaysVisible(fastScrollEnabled);
		// Clearing before adding replaces the whole contents with the newest load.
		adapter.clear();
		adapter.addAll(apps);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = inflater.getContext();

		// Inflated without attaching; the fragment framework attaches the returned view.
		allApps = (AllApps) inflater.inflate(R.layout.all_apps, container, false);

		// Binding must come before anything touches grid, appMenuText or mGridAppBar, including
		// computeIconSize, which reads the grid's padding.
		unbinder = ButterKnife.bind(this, allApps);

		mainActivity = (Main) getActivity();

		// Settings must be set before applyBackground and computeIconSize, which both read it.
		settings = AppSettings.getInstance(context);

		applyBackground();
		adapter = new AppGridAdapter(mainActivity, computeIconSize(), this);

		receiver = new BroadcastManager(this);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		// Registered after the adapter exists, because handleBroadcast checks and uses it.
		receiver.register(manager, broadcastActions);

		updateAppMenuText();

		final LayoutSettings iconSettings = settings.getLayoutSettings(mainActivity);
		int bottomPadding = iconSettings.getBottomPadding();
		int numOfColumns = iconSettings.getColumnCount();
		grid.setNumColumns(numOfColumns);
		// Extra bottom padding from the layout settings is added on top of the padding the layout
		// already has.
		if (bottomPadding > 0) {
			grid.setPadding(grid.getPaddingLeft(), grid.getPaddingTop(), grid.getPaddingRight(), grid.getPaddingBottom() + bottomPadding);
		}

		grid.setColumnWidth(computeIconSize().x);

		grid.setAdapter(adapter);

		// Fast scroll starts enabled but hidden until scrolling; applyLoadedApps later sets both
		// flags from the sort mode.
		grid.setFastScrollStyle(android.R.style.Widget_Material_FastScroll);
		grid.setFastScrollEnabled(true);
		grid.setFastScrollAlwaysVisible(false);
		grid.setOnScrollListener(new AppBarScrollListener(mGridAppBar));

		// initLoader reuses an existing loader with id 0 or builds one through onCreateLoader; the
		// cast holds because onCreateLoader returns an AppListLoader.
		loader = (AppListLoader) LoaderManager.getInstance(this).initLoader(0, null, this);
		loader.setHiddenPackages(settings.getHiddenApps());
		// AppListLoader does not override onStartLoading, so without forceLoad no load would
		// begin; results arrive in onLoadFinished.
		loader.forceLoad();
		return allApps;
	}


	@Override
	public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) {
		return new AppListLoader(requireContext());
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The raw callback types are narrowed here; data is the list built by loadApps.
		applyLoadedApps(loader, ((List<AppEntry>) data));
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * Re-enables scrolling and removes the pop-up
	 */
	@Override
	public void clearPopUp() {
		// Called when the pop-up closes; it unlocks scrolling and removes any remaining view with
		// the pop-up id.
		grid.setScrollState(true);
		final View dropDown = allApps.findViewById(R.id.popUp);
		if (dropDown != null) {
			allApps.removeView(dropDown);
		}
	}

	@Override
	public void enableScroll() {
		grid.setScrollState(true);
	}

	public void scrollToTop() {
		try {
			grid.setScrollState(true);
			// Any exception from scrolling is logged and swallowed.
			grid.smoothScrollToPosition(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ButterKnife binds this to the four header views; item views that reach this method take the
	 * launch path instead.
	 */
	@OnClick({R.id.applications_text, R.id.button_more, R.id.button_play_store, R.id.button_settings})
	@Override
	public void onClick(View view) {
		try {
			// Any click first leaves list mode, so choosing an app or a header action brings the
			// grid back.
			showGridAdapter();

			AppItemView appItemView;
			if (view instanceof AppItemView) {
				appItemView = (AppItemView) view;
			} else {
				// A click on a child of an item launches that item; anything else is dispatched by
				// id, and ids not listed do nothing.
				if (view.getParent() instanceof AppItemView) {
					appItemView = (AppItemView) view.getParent();
				} else {
					switch (view.getId()) {
						case R.id.applications_text:
							showSortMenu(view);
							break;
						case R.id.button_more:
							showAllAppsMenu(view);
							break;
						case R.id.button_play_store:
							NewsFeedApplication.launchExternalActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/")), view);
							break;
						case R.id.button_settings:
							NewsFeedApplication.launchActivity(new Intent(Settings.ACTION_SETTINGS), view);
							break;
					}
					return;
				}
			}
			appItemView.launch();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showError(mGridAppBar, R.string.cant_start_application);
		}
	}

	/**
	 * Release resources
	 */
	@Override
	public void onDestroy() {
		Log.w(TAG, "onDestroy()");
		// we don't need the broadcast receive anymore
		LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(receiver);

		mainActivity = null;
		adapter = null;
		receiver = null;
		mGridAppBar = null;
		allApps = null;

		// Releases the ButterKnife view bindings after the fields are cleared.
		unbinder.unbind();

		super.onDestroy();
	}

	/**
	 * Loads the app list in the background
	 */
	static class AppListLoader extends AsyncTaskLoader {
		/**
		 * Shared repository taken from the application; loadApps reads from it on the loader's
		 * background thread.
		 */
		private final AppRepository appRepository;
		/**
		 * Set by requestReload and cleared by the next load after it refreshes every entry, so one
		 * request covers one load.
		 */
		private boolean reloadPending;
		private HashSet<String> hiddenPackages;

		AppListLoader(final Context context) {
			super(context);
			appRepository = NewsFeedApplication.getAppRepository(context);
		}

		@Override
		public Object loadInBackground() {
			return loadApps();
		}

		public List<AppEntry> loadApps() {
			// The set last passed to setHiddenPackages filters the result; after resetAdapter that
			// set is null.
			final ArrayList<AppEntry> appList = appRepository.getApps(hiddenPackages);
			if (reloadPending) {
				final int count = appList.size();
				for (int i = 0; i < count; i++) {
					appList.get(i).refresh();
				}
				reloadPending = false;
			}
			return appList;
		}

		void setHiddenPackages(final HashSet<String> hiddenPackages) {
			this.hiddenPackages = hiddenPackages;
		}

		void requestReload() {
			reloadPending = true;
		}
	}

}
