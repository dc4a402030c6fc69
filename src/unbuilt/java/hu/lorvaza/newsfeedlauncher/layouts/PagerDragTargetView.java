package hu.lorvaza.newsfeedlauncher.layouts;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import apps.AppInfo;
import hu.lorvaza.newsfeedlauncher.models.AppModel;

import colors.ColorExtractor;

import drag.DragSource;

import drawable.RippleUtils;

import drop.DragTarget;

import functions.Function1;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.workspace.AppFolder;
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon;
import hu.lorvaza.newsfeedlauncher.workspace.DragView;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import res.Styleables;

import runtime.DefaultConstructorMarker;
import runtime.Intrinsics;

import theme.ThemeUtils;

import widgets.WidgetHost;

/**
 * Drag target at a pager edge: it draws a rotated arrow, pulses its delegate while something
 * hovers over it, and accepts no drops.
 */
public final class PagerDragTargetView extends View implements DragTarget {

	public static final PagerDragTargetView.Companion COMPANION = new PagerDragTargetView.Companion((DefaultConstructorMarker) null);
	public final Drawable icon;
	public final float rotation;
	public final int imageSize;
	public final float pivot;
	public final Function1<Context, ColorExtractor> localColorExtractorFactory;
	@Nullable
	public PagerDragTargetView.PagerDragTargetViewDelegate pagerDragTargetViewDelegate;
	public float offsetX;
	public float offsetY;
	/**
	 * Repeats itself every 2000 ms once started, until stopPulse or detach removes it.
	 */
	public final Runnable pulseRunnable = new Runnable() {
		public void run() {
			PagerDragTargetView.PagerDragTargetViewDelegate pagerDrag = PagerDragTargetView.this.
					getPagerDragTargetViewDelegate();
			if (pagerDrag != null) {
				pagerDrag.onPulse();
			}

			PagerDragTargetView.this.
					postDelayed(this, 2000L);
			// Set again here because the runnable keeps itself scheduled.
			PagerDragTargetView.this.
					pulseScheduled = true;
		}
	};
	public boolean pulseScheduled;
	public final Point widgetCellSize = new Point(0, 0);
	public boolean editable;

	public PagerDragTargetView(@NotNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerDragTargetView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.editable = true;

		this.imageSize = context.getResources().getDimensionPixelSize(R.dimen.pager_drag_target_image_size);
		// Centre of the square icon, used as the rotation pivot.
		this.pivot = (float) this.imageSize / 2.0F;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.PAGER_DRAG_TARGET_VIEW);
		Intrinsics.checkNotNullExpressionValue(typedArray, "context.obtainStyledAttr…able.PagerDragTargetView)");


		// Side attribute: 0 rotates the arrow by 90 degrees, any other value by 270.
		int side = typedArray.getInt(0, 0);
		typedArray.recycle();

		this.rotation = side == 0 ? 90.0F : 270.0F;

		Drawable drawable = RippleUtils.loadDrawable(context, R.drawable.ic_back_thin);
		Intrinsics.checkNotNull(drawable);
		this.icon = drawable;
		drawable.setTint(ThemeUtils.resolveColor(context, android.R.attr.textColor));
		drawable.setBounds(0, 0, this.imageSize, this.imageSize);
		// Needed together with verifyDrawable so the icon can invalidate this view.
		drawable.setCallback(this);

		this.setWillNotDraw(false);
		this.localColorExtractorFactory = LocalColorExtractorFactory.INSTANCE;
	}

	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		// Centres the icon horizontally and vertically within the padding; for example a 100 px
		// tall view with 10 px padding on both sides and a 40 px icon gives offsetY 10 + (90 - 10
		// - 40) / 2 = 30.
		this.offsetX = ((float) (this.getWidth() - this.imageSize)) / 2.0F;
		float paddingTop = (float) this.getPaddingTop();
		this.offsetY = paddingTop + ((float) (this.getHeight() - this.getPaddingBottom()) - paddingTop - (float) this.imageSize) / 2.0F;
	}

	public final void schedulePulse() {
		// The flag stops repeated hovers from stacking several runnables; the first pulse comes
		// after 1000 ms.
		if (!this.pulseScheduled) {
			postOnAnimationDelayed(this.pulseRunnable, 1000);
			this.pulseScheduled = true;
		}
	}

	public void onDetachedFromWindow() {
		// Removing the callback here keeps the runnable from posting itself again after the view
		// leaves the window.
		this.removeCallbacks(this.pulseRunnable);
		this.pulseScheduled = false;
		super.onDetachedFromWindow();
	}

	public void onDraw(@NotNull Canvas canvas) {
		int save = 0;
		Intrinsics.checkNotNullParameter(canvas, "canvas");

		final float pivot = this.pivot;
		save = canvas.save();
		// Translate first so the rotation pivot is measured from the icon's own top-left corner.
		canvas.translate(this.offsetX, this.offsetY);
		canvas.rotate(this.rotation, pivot, pivot);
		try {
			this.icon.draw(canvas);
		} finally {
			canvas.restoreToCount(save);
		}
	}

	@Override
	@NotNull
	public Point getWidgetCellSize() {
		return this.widgetCellSize;
	}

	@Override
	@NotNull
	public Function1<Context, ColorExtractor> getLocalColorExtractorFactory() {
		return this.localColorExtractorFactory;
	}

	@Override
	public void onAppDrop(@NotNull AppModel appModel, int insertTo, int mWorkspaceIndex, boolean dropToHotseat, boolean replaceItemInHotseat, @Nullable Rect targetArea, @Nullable View dragView) {
		Intrinsics.checkNotNullParameter(appModel, "appModel");
	}

	@Override
	public void stopPulse() {
		this.removeCallbacks(this.pulseRunnable);
		this.pulseScheduled = false;
	}

	@Override
	public void onDragCancel() {
	}

	@Override
	public boolean canCombine(@NotNull View itemInLocation, @NotNull View dragItem) {
		Intrinsics.checkNotNullParameter(itemInLocation, "itemInLocation");
		Intrinsics.checkNotNullParameter(dragItem, "dragItem");
		return false;
	}

	@Override
	public void onDrop(int x, int y, int outCellX, int outCellY, int spanX, boolean isAppDrop, @Nullable DragSource dragSource, @Nullable Rect sourceBounds, @Nullable View dragView, @Nullable SparseIntArray itemBlinkingId) {
	}

	@Override
	public long getDragOffset(@NotNull View dragView) {
		Intrinsics.checkNotNullParameter(dragView, "dragView");
		// Same value packed into the high and low 32 bits
		long offset = 2;
		// Packs 2 into both halves: (2 << 32) + 2.
		return (offset << 32) + offset;
	}

	@Override
	public long getDropPosition(int cellX, int cellY, long pagerIndex) {
		long position = 0;
		// Always zero in both halves.
		return (position << 32) + position;
	}

	@Override
	public void onDragStart() {
	}

	@Override
	public boolean isEditable() {
		return this.editable;
	}

	@Override
	@Nullable
	public View findDropTarget(int originX, int originY, int cellX, int cellY) {
		// Hovering over this view only starts the pulse; returning null means no drop target is
		// offered.
		this.schedulePulse();
		return null;
	}

	@Override
	public void onViewHover(@NotNull View view, int side, int currentScrollX) {
		Intrinsics.checkNotNullParameter(view, "view");
	}

	@Override
	public void onAppInfoDrop(@NotNull AppInfo appModel, int insertTo, int mWorkspaceIndex, boolean dropToHotseat, boolean replaceItemInHotseat, @Nullable Rect targetArea, @Nullable View dragView) {
		Intrinsics.checkNotNullParameter(appModel, "appModel");
	}

	@Override
	public void onWidgetDrop(@NotNull WidgetHost widget, @NotNull AppWidgetProviderInfo widgetInfo, long cellX, long cellY) {
		DragTarget.DefaultImpls.onWidgetDrop(this, widget, widgetInfo, cellX, cellY);
	}

	@Override
	public void onFolderDrop(@NotNull List apps, int originX, int originY, @NotNull CharSequence folderName, boolean isItemBeingDraggedFromReceiving, boolean isGridHidden, @Nullable DragSource dragSource, @Nullable Rect displayRect, @Nullable View renderView) {
		Intrinsics.checkNotNullParameter(apps, "apps");
		Intrinsics.checkNotNullParameter(folderName, "folderName");
	}

	@Override
	public void onFolderDragEnd(@NotNull AppFolder currentItem, @NotNull DragView dragView, boolean side, @Nullable Rect targetRect) {
		Intrinsics.checkNotNullParameter(currentItem, "currentItem");
		Intrinsics.checkNotNullParameter(dragView, "dragView");
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public void onIconDrag(@NotNull AppIcon currentItem, @NotNull DragView dragView) {
		Intrinsics.checkNotNullParameter(currentItem, "currentItem");
		Intrinsics.checkNotNullParameter(dragView, "dragView");
	}

	@Override
	public boolean getSupportsDelayedDrop() {
		return false;
	}

	@Override
	public long getTargetCell(int w, int h, long pagerIndex) {
		// Width goes in the high 32 bits; a negative h would borrow from the high half.
		return ((long) w << 32) + h;
	}

	@Override
	public boolean canDropAt(@Nullable View view, int targetCellX, int targetCellY, long pagerIndex) {
		// Drops are never accepted here.
		return false;
	}

	public boolean verifyDrawable(@NotNull Drawable who) {
		Intrinsics.checkNotNullParameter(who, "who");
		return Intrinsics.areEqual(who, this.icon) || super.verifyDrawable(who);
	}

	@Override
	public void onFolderDrag(@NotNull AppFolder appFolder) {
		Intrinsics.checkNotNullParameter(appFolder, "appFolder");
	}

	@Override
	public void onFolderCombine(@NotNull AppFolder currentItem, @NotNull AppFolder dragView) {
		Intrinsics.checkNotNullParameter(currentItem, "currentItem");
		Intrinsics.checkNotNullParameter(dragView, "dragView");
	}

	@Override
	public void onFolderNamed(@NotNull AppFolder appFolder, @NotNull String name) {
		Intrinsics.checkNotNullParameter(appFolder, "appFolder");
		Intrinsics.checkNotNullParameter(name, "name");
	}

	@Nullable
	public final PagerDragTargetView.PagerDragTargetViewDelegate getPagerDragTargetViewDelegate() {
		return this.pagerDragTargetViewDelegate;
	}

	public final void setPagerDragTargetViewDelegate(@Nullable PagerDragTargetView.PagerDragTargetViewDelegate pagerDrag) {
		this.pagerDragTargetViewDelegate = pagerDrag;
	}

	public interface PagerDragTargetViewDelegate {
		void onPulse();
	}

	public static final class Companion {
		public Companion() {
		}

		public Companion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
