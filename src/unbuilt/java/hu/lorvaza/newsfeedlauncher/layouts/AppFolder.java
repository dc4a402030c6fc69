/*
 * Shows a desktop folder whose apps live in an AppFolderAdapter, with the first four drawn in a
 * two-column grid and a badge while any app has an active notification. Once setObjectHandler
 * supplies an ItemActionHandler, the folder takes every touch from its children: a press expands
 * the grid and schedules a one-second long-press check, a quick release inside the view clicks
 * through the handler, and a long press vibrates and starts a drag through the handler's drag
 * controller. Adding, removing and refreshing apps usually end in redrawing the grid and
 * rechecking the badge, and toWorkspaceElement turns the contents into storable data.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import hu.lorvaza.newsfeedlauncher.AppUtils;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.apps.AppEntry;
import hu.lorvaza.newsfeedlauncher.apps.QuickShortCutModel;
import hu.lorvaza.newsfeedlauncher.desktop.ItemActionHandler;
import hu.lorvaza.newsfeedlauncher.desktop.ShortCutItem;
import hu.lorvaza.newsfeedlauncher.models.WorkspaceElementData;
import hu.lorvaza.newsfeedlauncher.notifications.NotificationBadge;
import hu.lorvaza.newsfeedlauncher.notifications.StatusNotification;

import java.util.ArrayList;

public class AppFolder extends ConstraintLayout implements ShortCutItem, FolderContent {
	private static final String LOG_TAG = "AppFolder";
	private GridView grid;
	private AppFolderAdapter adapter;
	private TextView labelView = null;
	private ItemActionHandler itemActionHandler;
	/**
	 * Time of the last down event; a release within 1000 ms of it counts as a click.
	 */
	private long lastTouchTime;
	/**
	 * Raw screen coordinates of the last down event, passed to the drag controller as the drag's
	 * starting point.
	 */
	private Point touchDownPoint;
	/**
	 * On by default, so the folder is padded toward its vertical center unless
	 * setFixTopPadding(false) is called.
	 */
	private boolean fixTopPadding = true;
	/**
	 * Grid width and height taken from its layout params at the first expand and reused by every
	 * later animation.
	 */
	private Point gridSize;
	/**
	 * Checked by performLongClick so that a long press whose last touch has left the view does not
	 * start a drag.
	 */
	private MotionEvent lastTouchEvent;
	private AppFolder.LongPressRunnable longPressRunnable;
	/**
	 * Set once the long-press runnable has started a drag, so a repeated run in the same gesture
	 * does nothing; it is cleared on up, on cancel and by each new schedule.
	 */
	private boolean longPressTriggered;

	public AppFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * On the first show, inflates a 12 dp circle, colours it from the badge when one is given,
	 * attaches it through constraint fields, and grows it from nothing to full size and opacity
	 * over 200 ms. Hiding keeps the view and shrinks it, so a later show animates the existing
	 * view back.
	 */
	private void updateBadge(Context context, boolean on, @Nullable NotificationBadge badge) {
		final CircleImageView view = findViewById(R.id.badgeIcon);

		final ViewPropertyAnimator animate;

		if (on) {
			if (view == null) {
				final CircleImageView icon = (CircleImageView) LayoutInflater.from(context)
						.inflate(R.layout.badge_icon, this, false);

				final int dim = AppUtils.dpToPx(context, 12);
				final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(dim, dim);

				if (badge != null) {
					final ColorDrawable colorDrawable = new ColorDrawable();
					colorDrawable.setColor(badge.backgroundColor);
					icon.setImageDrawable(colorDrawable);
					icon.setColorFilter(badge.colorFilter);
				}

				layoutParams.h = R.id.shortCut;
				layoutParams.d = R.id.gridView;
				layoutParams.leftMargin = 0;
				layoutParams.topMargin = 0;

				icon.setCircleBackgroundColorResource(R.color.amber);

				addView(icon);
				icon.setLayoutParams(layoutParams);
				icon.setAlpha(0f);
				icon.setScaleX(0f);
				icon.setScaleY(0f);

				animate = icon.animate().scaleX(1.0f).scaleY(1.0f).alpha(1f);
			} else {
				animate = view.animate().scaleX(1.0f).scaleY(1.0f).alpha(1f);
			}
		} else {
			if (view == null) {
				return;
			}

			// The badge vanishes at once; the animation that follows only returns the scale to
			// zero, so a later show can grow it again.
			view.setAlpha(0f);

			animate = view.animate().scaleX(0f).scaleY(0f).alpha(0f);
		}

		animate.setDuration(200L).start();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		labelView = findViewById(R.id.folder_name);
		grid = findViewById(R.id.gridView);


		// The grid shows at most four icons through the adapter's capped count, laid out two per
		// row.
		adapter = new AppFolderAdapter(getContext());
		grid.setAdapter(adapter);
		grid.setNumColumns(2);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a handler the folder behaves like an ordinary layout. With one, it returns true
		// for each event it sees, so its children never receive the gesture and the folder's own
		// touch handling takes it.
		if (itemActionHandler != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastTouchTime = System.currentTimeMillis();
					touchDownPoint = new Point((int) ev.getRawX(), (int) ev.getRawY());
					// Only this path schedules the long press; the down case in onTouchEvent
					// records the time and point but does not.
					scheduleLongPress();
					expandGrid();
					break;
				case MotionEvent.ACTION_UP:
					longPressTriggered = false;
					if (longPressRunnable != null) {
						removeCallbacks(longPressRunnable);
					}
					collapseGrid();
					break;
			}

			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the same centering as AppDesktopItemPreview: half the height spec size minus 52 dp,
		// applied top and bottom. When the flag is off, the padding is left as it was rather than
		// reset.
		if (fixTopPadding) {
			Resources resources = getResources();
			int insetGrow = AppUtils.dpToPx(resources, 52);
			int topInsets = (MeasureSpec.getSize(heightMeasureSpec) / 2) - insetGrow;
			setPadding(0, topInsets, 0, topInsets);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * An app counts as notifying only when it has a notification whose count is non-zero.
	 */
	private boolean hasNotification(AppEntry app) {
		final StatusNotification notification = app.getNotification();
		return notification != null && notification.getCount() != 0;
	}

	/**
	 * Reuses one runnable per folder and records the current window attach count, so a post made
	 * before a detach cannot fire after a reattach. The runnable runs 1000 ms after the press
	 * unless up, cancel or cancelLongPress removes it first.
	 */
	private void scheduleLongPress() {
		longPressTriggered = false;

		if (longPressRunnable == null) {
			longPressRunnable = new AppFolder.LongPressRunnable();
		}

		longPressRunnable.captureAttachCount();
		postDelayed(longPressRunnable, 1000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Stored before any check, so performLongClick can test whether the latest position still
		// lies inside the view.
		this.lastTouchEvent = ev;

		if (itemActionHandler != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastTouchTime = System.currentTimeMillis();
					touchDownPoint = new Point((int) ev.getRawX(), (int) ev.getRawY());
					expandGrid();
					break;
				case MotionEvent.ACTION_UP:
					// Example: a release 600 ms after the press and inside the bounds clicks; one
					// at 1200 ms, or outside the view, only collapses the grid.
					if ((System.currentTimeMillis() - lastTouchTime) < 1000 &&
							AppUtils.isTouchInside(this, ev)) {
						performClick();
					}

					collapseGrid();

					if (longPressRunnable != null) {
						removeCallbacks(longPressRunnable);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					longPressTriggered = false;
					if (longPressRunnable != null) {
						removeCallbacks(longPressRunnable);
					}
					collapseGrid();
					break;
			}
		}

		// Returns true even without a handler, so this view consumes every gesture that reaches
		// it.
		return true;
	}

	/**
	 * The handler becomes the click, long-click and touch listener, and also the target of
	 * performClick and performLongClick, which dereference it; it must be set before those run.
	 */
	public void setObjectHandler(@NonNull ItemActionHandler itemActionHandler) {
		this.itemActionHandler = itemActionHandler;
		setOnClickListener(itemActionHandler);
		setOnLongClickListener(itemActionHandler);
		setOnTouchListener(itemActionHandler);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		// The handler is notified directly here and then again through super.performClick, which
		// calls the click listener set in setObjectHandler.
		itemActionHandler.onItemClicked(this);

		super.performClick();
		return true;
	}

	@Override
	public boolean performLongClick() {
		// Returns false, leaving the press alone, when no touch has been seen or the last one lies
		// outside the view. Otherwise it vibrates for 20 ms, collapses the grid and hands this
		// view and the press point to the drag controller.
		if (lastTouchEvent != null && AppUtils.isTouchInside(this, lastTouchEvent)) {

			final Vibrator vibrator = ContextCompat.getSystemService(getContext(), Vibrator.class);
			if (vibrator != null) {
				vibrator.vibrate(20L);
			}

			collapseGrid();

			itemActionHandler.getDragController().startIconDrag(this, touchDownPoint);
			return true;
		}

		return false;
	}

	public void setFixTopPadding(boolean fixTopPadding) {
		this.fixTopPadding = fixTopPadding;
	}

	@Override
	public Drawable getIcon() {
		// Builds a fresh drawable from the constant state of the grid background and mutates it,
		// so changes to the returned icon do not reach the grid's background.
		return grid.getBackground().getConstantState().newDrawable(getResources()).mutate();
	}

	public void setIcon(Drawable icon) {
		// not supported
		Log.e(LOG_TAG, "Not implemented!");
	}

	public CharSequence getLabel() {
		// Never returns null; a missing label becomes an empty string, which toWorkspaceElement
		// uses when it builds the name.
		return labelView.getText() == null ? "" : labelView.getText();
	}

	public void setLabel(CharSequence name) {
		labelView.setText(name);
	}

	@Override
	public WorkspaceElementData toWorkspaceElement() {
		// Each app is converted in adapter order, including those beyond the four shown, and
		// stored as a sub-item of one element that carries the folder type code and label.
		AppEntry[] apps = getApps();
		ArrayList<WorkspaceElementData> workspaceElementData = new ArrayList<>(apps.length);

		for (AppEntry app : apps) {
			workspaceElementData.add(app.toWorkspaceElement());
		}

		final WorkspaceElementData result = new WorkspaceElementData();
		result.type = 389;
		result.setSubItems(workspaceElementData);
		result.name = "" + getLabel();
		return result;
	}

	public void addApp(@NonNull AppEntry app) throws ItemLimitException {

		// Check the max number of elements
		if (getAppCount() >= 16) {
			throw new ItemLimitException();
		}

		AppEntry appEntry;

		// The folder stores a newly constructed entry of the same kind rather than the passed
		// object, keeping shortcut entries as QuickShortCutModel.
		if (app instanceof QuickShortCutModel) {
			appEntry = new QuickShortCutModel((QuickShortCutModel) app);
		} else {
			appEntry = new AppEntry(app);
		}

		adapter.add(appEntry);
		adapter.notifyDataSetChanged();
		refreshBadge();
	}

	/**
	 * Removes every entry equal to the view's app model, iterating over a snapshot so that
	 * removals do not disturb the loop. When exactly one app remains, the handler's
	 * onFolderReduced is called instead of refreshing. Example: removing one app from a folder of
	 * two leaves one and reduces the folder, while removing one of five refreshes the grid and
	 * badge.
	 */
	public void removeApp(@NonNull AppItemView appModel) {
		final AppEntry[] apps = getApps();
		boolean refresh = false;

		for (AppEntry app : apps) {
			if (app.equals(appModel.getAppModel())) {
				adapter.remove(app);
				refresh = true;
			}
		}

		if (getApps().length == 1) {
			itemActionHandler.onFolderReduced(this);
		} else if (refresh) {
			adapter.notifyDataSetChanged();
			refreshBadge();
		}
	}

	public int getAppCount() {
		return adapter.getRealCount();
	}

	/**
	 * Follows the same flow as removeApp but matches by package name, so several entries from one
	 * package can go in a single call.
	 */
	public void removeAppsByPackage(String packageName) {
		final AppEntry[] apps = getApps();
		boolean refresh = false;

		for (AppEntry app : apps) {
			if (app.getPackageName().equals(packageName)) {
				adapter.remove(app);
				refresh = true;
			}
		}

		if (getApps().length == 1) {
			itemActionHandler.onFolderReduced(this);
		} else if (refresh) {
			adapter.notifyDataSetChanged();
			refreshBadge();
		}
	}

	/**
	 * Refreshes every entry, then always redraws and rechecks the badge, unlike
	 * refreshAppsByPackage, which does so only when a package matched.
	 */
	public void refreshApps() {
		final AppEntry[] apps = getApps();

		// First, refresh apps
		for (AppEntry app : apps) {
			app.refresh();
		}

		adapter.notifyDataSetChanged();
		refreshBadge();
	}

	public void refreshAppsByPackage(String packageName) {
		final AppEntry[] apps = getApps();
		boolean refresh = false;

		for (AppEntry app : apps) {
			if (app.getPackageName().equals(packageName)) {
				app.refresh();
				refresh = true;
			}
		}

		if (refresh) {
			adapter.notifyDataSetChanged();
			refreshBadge();
		}
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		longPressTriggered = false;
		if (longPressRunnable != null) {
			removeCallbacks(longPressRunnable);
		}
	}

	public void refreshBadge() {
		// The first app with a notification decides the badge colours, and later notifying apps
		// are ignored; with none, the badge is hidden.
		boolean on = false;
		NotificationBadge badge = null;

		for (AppEntry app : getApps()) {
			if (hasNotification(app)) {
				on = true;
				badge = app.getNotificationBadge();
				break;
			}
		}

		updateBadge(getContext(), on, badge);
	}

	public AppEntry[] getApps() {
		// Uses the real count, not getCount, which stops at four. Example: with seven apps,
		// getCount gives 4 but this returns all seven.
		int count = adapter.getRealCount();
		AppEntry[] apps = new AppEntry[count];
		for (int i = 0; i < count; i++) {
			apps[i] = adapter.getItem(i);
		}
		return apps;
	}

	public GridView getGrid() {
		return grid;
	}

	public AppFolderAdapter getAdapter() {
		return adapter;
	}

	private void cacheGridSize() {
		// Recorded only once, so the sizes read before the first expand are the base for all later
		// animations; collapseGrid before any expand finds it null and does nothing.
		if (gridSize == null) {
			final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) grid.getLayoutParams();
			gridSize = new Point(params.width, params.height);
		}
	}

	private void expandGrid() {
		cacheGridSize();

		if (grid != null && gridSize != null) {
			// Animates a value from 0 to 20 over 150 ms and passes it to FolderAnimationListener
			// together with the grid, the label and the cached size; collapseGrid runs the same
			// range backwards.
			final ValueAnimator expander = ValueAnimator.ofFloat(0f, 20f);
			expander.setInterpolator(new AccelerateDecelerateInterpolator());
			expander.setDuration(150);
			expander.addUpdateListener(new AppItemView.FolderAnimationListener(grid, labelView, gridSize, true));
			expander.start();
		}
	}

	private void collapseGrid() {
		if (grid != null && gridSize != null) {
			final ValueAnimator collapse = ValueAnimator.ofFloat(20f, 0f);
			collapse.setInterpolator(new AccelerateDecelerateInterpolator());
			collapse.setDuration(150);
			collapse.addUpdateListener(new AppItemView.FolderAnimationListener(grid, labelView, gridSize, true));
			collapse.start();
		}
	}

	/**
	 * Holds every folder entry while reporting at most four to the grid; getRealCount exposes the
	 * full size for the folder's bookkeeping.
	 */
	public static class AppFolderAdapter extends ArrayAdapter<AppEntry> {
		private final LayoutInflater inflater;

		AppFolderAdapter(@NonNull Context context) {
			super(context, R.layout.application_icon_in_folder);
			inflater = LayoutInflater.from(context);
		}

		int getRealCount() {
			return super.getCount();
		}

		@Override
		public int getCount() {
			int realCount = super.getCount();
			// Example: 2 entries give 2, 4 give 4 and 9 give 4.
			return realCount >= 4 ? 4 : realCount;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			// A recycled view is reused as is and its icon overwritten below; the root of the
			// layout must be an ImageView.
			final ImageView view =
					(ImageView) (convertView == null ?
							inflater.inflate(R.layout.application_icon_in_folder, parent, false) :
							convertView);

			final AppEntry appEntry = getItem(position);

			Drawable drawable;

			if (appEntry instanceof QuickShortCutModel) {
				QuickShortCutModel realItem = (QuickShortCutModel) appEntry;
				drawable = realItem.getShortcutIcon();

				// For an adaptive shortcut icon on platforms that support it, a bitmap foreground
				// is inset by 30 percent inside a new adaptive icon with the same background, and
				// the result is shown center-cropped. Other shortcut icons fall through to the
				// plain path.
				if (AppUtils.adaptiveIconsSupported) {
					if (drawable instanceof AdaptiveIconDrawable) {
						final AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) drawable;

						final Drawable foreground = adaptiveIconDrawable.getForeground();

						if (foreground instanceof BitmapDrawable) {
							final InsetDrawable insetDrawable = new InsetDrawable(foreground, 0.3f);
							drawable = new AdaptiveIconDrawable(
									adaptiveIconDrawable.getBackground(), insetDrawable);
						}

						AppItemView.applyIcon(view, drawable);
						view.setScaleType(ImageView.ScaleType.CENTER_CROP);
						return view;
					}
				}
			} else if (appEntry == null) {
				// A missing entry leaves the view with whatever icon it already had.
				return view;
			} else {
				drawable = appEntry.getIconDrawable();
			}

			AppItemView.applyIcon(view, drawable);
			return view;
		}
	}

	/**
	 * Fires the long click only while the folder still has a parent, has window focus, has not
	 * been detached and reattached since scheduling, and has not already triggered in this
	 * gesture.
	 */
	private class LongPressRunnable implements Runnable {

		private int attachCount;

		void captureAttachCount() {
			attachCount = getWindowAttachCount();
		}

		@Override
		public void run() {
			final ViewParent parent = AppFolder.this.getParent();
			if (parent != null && AppFolder.this.hasWindowFocus() && attachCount == getWindowAttachCount() &&
					!longPressTriggered) {
				if (performLongClick()) {
					longPressTriggered = true;
				}
			}
		}
	}

	/**
	 * Thrown by addApp when the folder already holds 16 apps.
	 */
	public static class ItemLimitException extends Exception {

	}
}
