/*
 * A view that shows one arrow icon and acts as a drag target at a pager edge. It notices hovers
 * but never accepts dropped items. A hover reaches findChildView, which starts a repeating pulse
 * that calls the delegate's onPulse one second later and then every two seconds. The pulse runs
 * until stopPulse or detaching from the window cancels it. The pulseScheduled flag, shared by the
 * runnable, schedulePulse, stopPulse and onDetachedFromWindow, keeps at most one pulse pending.
 * The icon is placed by layout and drawn rotated in onDraw.
 */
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

import androidx.appcompat.content.res.AppCompatResources;

import hu.lorvaza.newsfeedlauncher.models.AppModel;
import hu.lorvaza.newsfeedlauncher.models.CustomAppModel;

import hu.lorvaza.newsfeedlauncher.theme.ColorExtractorFactory;

import hu.lorvaza.newsfeedlauncher.workspace.DragTarget;
import hu.lorvaza.newsfeedlauncher.workspace.DropTargetDragListener;
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData;
import hu.lorvaza.newsfeedlauncher.workspace.ItemSizeParam;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.workspace.AppFolder;
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon;
import hu.lorvaza.newsfeedlauncher.workspace.DragView;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;

import hu.lorvaza.newsfeedlauncher.widgets.WidgetItem;

public final class PagerDragTargetView extends View implements DragTarget {

	public static final PagerDragTargetView.Companion COMPANION = new PagerDragTargetView.Companion((DefaultConstructorMarker) null);
	public final Drawable icon;
	public final float rotation;
	public final int imageSize;
	public final float pivot;
	public final ColorExtractorFactory localColorExtractorFactory;
	@Nullable
	public PagerDragTargetView.PagerDragTargetViewDelegate pagerDragTargetViewDelegate;
	public float offsetX;
	public float offsetY;
	/**
	 * Each run re-posts itself two seconds later and sets the flag again, so the pulse keeps going
	 * until its callbacks are removed. A null delegate skips the call but does not stop the
	 * repeat.
	 */
	public final Runnable pulseRunnable = new Runnable() {
		public void run() {
			PagerDragTargetView.PagerDragTargetViewDelegate delegate = PagerDragTargetView.this.
					getPagerDragTargetViewDelegate();
			if (delegate != null) {
				delegate.onPulse();
			}

			PagerDragTargetView.this.
					postDelayed(this, 2000L);
			PagerDragTargetView.this.
					pulseScheduled = true;
		}
	};
	/**
	 * True while a pulse callback is pending; schedulePulse checks it so repeated hovers do not
	 * queue more runnables.
	 */
	public boolean pulseScheduled;
	/**
	 * getWidgetCellSize returns this very instance, so a caller that changes it changes the value
	 * this view reports.
	 */
	public final Point widgetCellSize = new Point(0, 0);
	public boolean editable;

	public PagerDragTargetView(@NotNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerDragTargetView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.editable = true;

		// The icon is square, and pivot is its center, which onDraw uses as the rotation point.
		this.imageSize = context.getResources().getDimensionPixelSize(R.dimen.pager_drag_target_image_size);
		this.pivot = (float) this.imageSize / 2.0F;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerDragTargetView);
		Intrinsics.checkNotNullExpressionValue(typedArray, "context.obtainStyledAttr…able.PagerDragTargetView)");


		// The side attribute defaults to 0. Side 0 rotates the icon by 90 degrees and any other
		// value by 270, so the two settings point the icon in opposite directions.
		int side = typedArray.getInt(R.styleable.PagerDragTargetView_side, 0);
		typedArray.recycle();

		this.rotation = side == 0 ? 90.0F : 270.0F;

		Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_back_thin);
		Intrinsics.checkNotNull(drawable);
		this.icon = drawable;
		// The icon is tinted with the theme's text color and bounded at the origin, so onDraw only
		// has to translate the canvas to place it. Setting the callback to this, together with
		// verifyDrawable, lets the icon ask this view to redraw.
		drawable.setTint(ThemeUtils.resolveColor(context, android.R.attr.textColor));
		drawable.setBounds(0, 0, this.imageSize, this.imageSize);
		drawable.setCallback(this);

		this.setWillNotDraw(false);
		this.localColorExtractorFactory = ColorExtractorFactory.DEFAULT;
		// Hovers and drops of the platform drag reach this target through the listener.
		setOnDragListener(new DropTargetDragListener(this));
	}

	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		// The offsets center the icon horizontally in the full width and vertically inside the
		// padded height. For example, width 100, height 100, padding 10 top and bottom and
		// imageSize 40 give offsetX 30 and offsetY 10 + (90 - 10 - 40) / 2 = 30.
		this.offsetX = ((float) (this.getWidth() - this.imageSize)) / 2.0F;
		float paddingTop = (float) this.getPaddingTop();
		this.offsetY = paddingTop + ((float) (this.getHeight() - this.getPaddingBottom()) - paddingTop - (float) this.imageSize) / 2.0F;
	}

	public final void schedulePulse() {
		if (!this.pulseScheduled) {
			// The first pulse comes one second after the hover, on the animation timeline. Later
			// pulses follow from the runnable every two seconds.
			postOnAnimationDelayed(this.pulseRunnable, 1000);
			this.pulseScheduled = true;
		}
	}

	public void onDetachedFromWindow() {
		// Removing the callback and clearing the flag lets a later hover start a fresh pulse once
		// the view is attached again.
		this.removeCallbacks(this.pulseRunnable);
		this.pulseScheduled = false;
		super.onDetachedFromWindow();
	}

	public void onDraw(@NotNull Canvas canvas) {
		int save = 0;
		Intrinsics.checkNotNullParameter(canvas, "canvas");

		final float pivot = this.pivot;
		save = canvas.save();
		canvas.translate(this.offsetX, this.offsetY);
		// Rotating about the pivot after translating turns the icon in place inside its square.
		// restoreToCount in finally undoes both transforms even if drawing throws.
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

	@NotNull
	public ColorExtractorFactory getLocalColorExtractorFactory() {
		return this.localColorExtractorFactory;
	}

	@Override
	public void addApp(@NotNull AppModel appModel, int cellX, int cellY, int spanX, int spanY, boolean persists, @Nullable Rect targetArea, @Nullable View dragView) {
		Intrinsics.checkNotNullParameter(appModel, "appModel");
	}

	@Override
	public void stopPulse() {
		// This does the same clearing as on detach, so the next findChildView call schedules a new
		// pulse.
		this.removeCallbacks(this.pulseRunnable);
		this.pulseScheduled = false;
	}

	@Override
	public void onDragEnded() {
	}

	@Override
	public boolean canSwap(@NotNull View itemInLocation, @NotNull View dragItem) {
		Intrinsics.checkNotNullParameter(itemInLocation, "itemInLocation");
		Intrinsics.checkNotNullParameter(dragItem, "dragItem");
		return false;
	}

	@Override
	public void addItem(int cellX, int cellY, int spanX, int spanY, int count, boolean onWorkspace, @Nullable WorkspaceElementData itemInfo, @Nullable Rect sourceBounds, @Nullable View dragView) {
	}

	@Override
	public ItemSizeParam getItemSize(@NotNull View dragView) {
		// Every dragged view is sized as 2 by 2 cells, whatever it is.
		Intrinsics.checkNotNullParameter(dragView, "dragView");
		// The same value across and down
		int span = 2;
		// Every item counts as 2x2.
		return new ItemSizeParam(span, span);
	}

	@Override
	public Point getDropCell(int cellX, int cellY, @NotNull ItemSizeParam size) {
		int position = 0;
		// Always cell (0, 0).
		return new Point(position, position);
	}

	@Override
	public void onDragStarted() {
	}

	public boolean isEditable() {
		return this.editable;
	}

	@Override
	@Nullable
	public View findChildView(int originX, int originY, int spanX, int spanY) {
		// Lookups made while an item is dragged over this view start the pulse. Returning null
		// reports that no child occupies the cell.
		this.schedulePulse();
		return null;
	}

	public void onViewHover(@NotNull View view, int side, int currentScrollX) {
		Intrinsics.checkNotNullParameter(view, "view");
	}

	@Override
	public void addAppModel(@NotNull CustomAppModel appModel, int cellX, int cellY, int spanX, int spanY, boolean persist, @Nullable Rect targetArea, @Nullable View dragView) {
		Intrinsics.checkNotNullParameter(appModel, "appModel");
	}

	@Override
	public void addWidget(@NotNull WidgetItem widgetInfo, @NotNull Point pos, @NotNull Point span) {
		// Widget adds go to the DragTarget interface's default implementation instead of being
		// handled here.
		DragTarget.DefaultImpls.addWidget(this, widgetInfo, pos, span);
	}

	@Override
	public void openFolder(@NotNull List<? extends Pair<? extends AppModel, ? extends WorkspaceElementData>> apps, int originX, int originY, @NotNull CharSequence folderName, boolean isItemBeingDraggedFromReceiving, boolean isGridHidden, @Nullable Rect displayRect, @Nullable View renderView) {
		Intrinsics.checkNotNullParameter(apps, "apps");
		Intrinsics.checkNotNullParameter(folderName, "folderName");
	}

	@Override
	public void onFolderDrag(@NotNull AppFolder currentItem, @NotNull DragView dragView) {
		Intrinsics.checkNotNullParameter(currentItem, "currentItem");
		Intrinsics.checkNotNullParameter(dragView, "dragView");
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public void onIconDropped(@NotNull AppIcon currentItem, @NotNull DragView dragView) {
		Intrinsics.checkNotNullParameter(currentItem, "currentItem");
		Intrinsics.checkNotNullParameter(dragView, "dragView");
	}

	@Override
	public boolean getSupportsDelayedDrop() {
		return false;
	}

	@Override
	public Point getPlacementPoint(int x, int y, @NotNull ItemSizeParam size) {
		// The point itself.
		return new Point(x, y);
	}

	@Override
	public boolean canDrop(@Nullable View view, int targetCellX, int targetCellY, @NotNull ItemSizeParam sizeParam) {
		// Returning false for every view and cell means this target refuses all drops.
		return false;
	}

	public boolean verifyDrawable(@NotNull Drawable who) {
		Intrinsics.checkNotNullParameter(who, "who");
		// Returns true for the icon so that its redraw requests, sent through the callback set in
		// the constructor, are honored. Any other drawable is left to the View check.
		return Intrinsics.areEqual(who, this.icon) || super.verifyDrawable(who);
	}

	@Override
	public void onFolderHover(@NotNull AppFolder appFolder) {
		Intrinsics.checkNotNullParameter(appFolder, "appFolder");
	}

	@Override
	public void onFolderSwap(@NotNull AppFolder currentItem, @NotNull AppFolder dragView) {
		Intrinsics.checkNotNullParameter(currentItem, "currentItem");
		Intrinsics.checkNotNullParameter(dragView, "dragView");
	}

	@Override
	public void renameFolder(@NotNull AppFolder appFolder, @NotNull String name) {
		Intrinsics.checkNotNullParameter(appFolder, "appFolder");
		Intrinsics.checkNotNullParameter(name, "name");
	}

	@Nullable
	public final PagerDragTargetView.PagerDragTargetViewDelegate getPagerDragTargetViewDelegate() {
		return this.pagerDragTargetViewDelegate;
	}

	public final void setPagerDragTargetViewDelegate(@Nullable PagerDragTargetView.PagerDragTargetViewDelegate delegate) {
		this.pagerDragTargetViewDelegate = delegate;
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
