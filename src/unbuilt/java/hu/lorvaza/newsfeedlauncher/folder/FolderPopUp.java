/*
 * A folder popup that opens from a folder icon and shows the folder's apps in a paged grid with a
 * page indicator and an editable name field. onFinishInflate looks up these child views, so it
 * must have run before any setter that touches gridLayout. setFolderIcon records the icon's bounds
 * and wires the grid to the folder. closeWithAnimation notifies the change listener, hides the
 * keyboard and removes the popup, optionally shrinking it back into the recorded bounds. The
 * refresh and invalidate methods walk the grid's children and update the AppIcon ones.
 */
package hu.lorvaza.newsfeedlauncher.folder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.appDrawer.AppListGrid;
import hu.lorvaza.newsfeedlauncher.layouts.ContextContainer;
import hu.lorvaza.newsfeedlauncher.workspace.AppFolder;
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon;

import java.util.List;

import unnamed.AnimationListener;
import unnamed.AppComponents;
import hu.lorvaza.newsfeedlauncher.models.AppModel;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ComponentKey;
import unnamed.FolderRevealAnimation;
import unnamed.IconProvider;
import unnamed.PageIndicatorColors;
import unnamed.ThemeColors;
import unnamed.ViewAnimation;
import unnamed.ViewInteractionHandler;
import unnamed.ViewUtils;
import unnamed.WorkspaceItem;

public final class FolderPopUp extends ContextContainer {
	/**
	 * Bounds of the folder icon's image, copied in setFolderIcon and used as the target of the
	 * closing reveal animation.
	 */
	public final Rect iconBounds = new Rect();
	public FolderAppGridLayout gridLayout;
	public FolderPageIndicator pageIndicator;
	public AppFolder folderIcon;
	public EditText folderNameView;
	public FolderPopUp.AppFolderChangeListener appFolderChangeListener;
	/**
	 * Set once closing starts, so repeated close requests do nothing.
	 */
	public boolean closing;
	/**
	 * True when the folder icon sits directly inside an app list grid.
	 */
	public boolean inAppListGrid;

	public FolderPopUp(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public FolderPopUp(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, i);
		// A white overlay is replaced by the theme's popup background colour as the non-blur
		// background.
		if (getOverlayColor() == Color.WHITE) {
			final ThemeColors tiViewSettings = ThemeColors.get(context);
			setNonBlurBackgroundColor(tiViewSettings.popupBackgroundColor);
		}
	}

	private void setClosing(final boolean closing) {
		this.closing = closing;
		// Dropping is turned off on every call, so a closing popup no longer accepts dragged
		// items.
		setDroppingEnabled(false);
	}

	public final FolderPopUp.AppFolderChangeListener getAppFolderChangeListener() {
		return appFolderChangeListener;
	}

	public final boolean getClosing() {
		return closing;
	}

	public final boolean getDroppingEnabled() {
		return gridLayout.droppingEnabled;
	}

	public final AppFolder getFolderIcon() {
		return this.folderIcon;
	}

	@Override
	public void onColorsChanged(SparseIntArray change) {
		super.onColorsChanged(change);
		if (change != null) {
			// Re-applies the indicator colours for the current non-blur background, passing
			// whether that background is white.
			PageIndicatorColors.apply(pageIndicator, getNonBlurBackgroundColor() == Color.WHITE);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		gridLayout.release();
		super.onDetachedFromWindow();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		final View grid = findViewById(R.id.grid);
		gridLayout = (FolderAppGridLayout) grid;

		final View pageIndicatorView = findViewById(R.id.grid_page_indicator);
		final FolderPageIndicator folderPageIndicator = (FolderPageIndicator) pageIndicatorView;
		// Binding happens here, once the grid exists, so the indicator tracks the grid's pages
		// from the start.
		folderPageIndicator.setFolderAppGridLayout(gridLayout);
		pageIndicator = folderPageIndicator;

		final View nameView = findViewById(R.id.folder_name);
		folderNameView = (EditText) nameView;
		folderNameView.setOnFocusChangeListener(new FolderNameFocusListener());

		final Context context = getContext();
		final ThemeColors tiViewSettings = ThemeColors.get(context);
		boolean darkText = tiViewSettings.backgroundColor == Color.WHITE;
		PageIndicatorColors.apply(folderPageIndicator, darkText);
	}

	public final void setAppFolderChangeListener(FolderPopUp.AppFolderChangeListener listener) {
		appFolderChangeListener = listener;
		// The grid keeps its own reference to the same listener.
		gridLayout.appFolderChangeListener = listener;
	}

	public final void setDroppingEnabled(final boolean droppingEnabled) {
		gridLayout.droppingEnabled = droppingEnabled;
	}

	public final void setFolderIcon(AppFolder icon) {
		this.folderIcon = icon;

		if (icon != null) {
			// The rectangle is copied into the popup's own Rect, so later changes to the icon do
			// not move the close animation target.
			this.iconBounds.set(icon.getIconRect());

			this.inAppListGrid = icon.getParent() instanceof AppListGrid;

			final FolderAppGridLayout grid = gridLayout;
			final ViewInteractionHandler viewInteractionHandler = icon.getViewInteractionHandler();
			// Throws if the icon has no interaction handler.
			Intrinsics.checkNotNull(viewInteractionHandler);

			grid.setViewInteractionHandler(viewInteractionHandler);
			grid.folder = icon;
		}
	}

	public final void setIcons(List<? extends WorkspaceItem> icons) {
		gridLayout.setItems(icons);
	}

	@Override
	public void closeWithAnimation(boolean animated) {
		if (closing) {
			return;
		}

		setClosing(true);
		final FolderPopUp.AppFolderChangeListener folderChangeListener = appFolderChangeListener;
		// A listener must be set before closing; checkNotNull throws otherwise.
		Intrinsics.checkNotNull(folderChangeListener);
		folderChangeListener.onClosing();

		EditText editText = this.folderNameView;
		// Dropping focus from the name field also triggers FolderNameFocusListener, which hides
		// the keyboard for it.
		editText.clearFocus();
		ViewUtils.hideKeyboard(this);

		// Animate back into the folder icon only when the popup has been laid out.
		boolean animate = animated && this.getWidth() > 0 && this.getHeight() > 0;

		if (animate) {
			final ViewAnimation closeAnimator = new FolderRevealAnimation(this.iconBounds, this, true).create();
			closeAnimator.addListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(ViewAnimation animator) {
					// The listener removes itself, then the popup is detached once the shrink
					// finishes.
					animator.removeListener(this);
					ViewUtils.removeFromParent(FolderPopUp.this);
				}
			});
			closeAnimator.start();
		} else {
			// Without animation, the popup is detached at once.
			ViewUtils.removeFromParent(this);
		}
	}

	/**
	 * Reloads the drawable of every app icon in the grid from the icon provider; other children
	 * are skipped.
	 */
	public final void refreshIcons() {
		final Context context = this.getContext();
		final AppComponents daggerFactory = AppComponents.get(context);
		final IconProvider iconProvider = daggerFactory.getIconProvider();

		final ViewGroup grid = gridLayout;
		final int count = grid.getChildCount();

		for (int i = 0; i < count; i++) {
			final View view = grid.getChildAt(i);
			if (view instanceof AppIcon) {
				final AppIcon appIcon = (AppIcon) view;
				final AppModel model = appIcon.getAppModel();
				appIcon.setIconDrawable(iconProvider.getIcon(model), false);
			}
		}
	}

	/**
	 * Works like refreshIcons, but only for icons whose app has the given component key.
	 */
	public final void refreshIconsFor(ComponentKey componentKey) {
		final Context context = this.getContext();
		final AppComponents daggerFactory = AppComponents.get(context);
		final IconProvider iconProvider = daggerFactory.getIconProvider();

		final ViewGroup grid = gridLayout;
		final int count = grid.getChildCount();

		for (int i = 0; i < count; i++) {
			final View view = grid.getChildAt(i);
			if (view instanceof AppIcon) {
				final AppIcon appIcon = (AppIcon) view;
				final AppModel model = appIcon.getAppModel();
				if (Intrinsics.areEqual(model.getComponentKey(), componentKey)) {
					appIcon.setIconDrawable(iconProvider.getIcon(model), false);
				}
			}
		}
	}

	/**
	 * Invalidates, rather than reloads, the icons whose app matches the given component key.
	 */
	public final void invalidateIconsFor(ComponentKey componentKey) {
		final ViewGroup grid = gridLayout;

		final int childCount = grid.getChildCount();

		for (int i = 0; i < childCount; ++i) {
			final View v = grid.getChildAt(i);

			if (v instanceof AppIcon) {
				final AppIcon appIcon = (AppIcon) v;
				if (Intrinsics.areEqual(appIcon.getAppModel().getComponentKey(), componentKey)) {
					appIcon.invalidateIcon();
				}
			}
		}
	}

	/**
	 * Callbacks for changes made in the popup; onClosing fires as closeWithAnimation begins.
	 */
	public interface AppFolderChangeListener {
		void onAppModelMoved(AppModel appModel, int position);

		void onIconChanged(AppIcon appModel);

		void onClosing();
	}

	public static final class FolderNameFocusListener
			implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Hides the keyboard whenever the name field loses focus.
			if (!hasFocus) {
				ViewUtils.hideKeyboard(v);
			}
		}
	}
}
