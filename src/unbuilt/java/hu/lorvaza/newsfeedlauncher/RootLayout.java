/*
 * A root layout that closes floating children on outside taps and lets a raised widget list be
 * dragged down to close it. On each down event it first closes a popup or drawer touched outside
 * its bounds. While the widget list reports being up, events go to a lazily created DragHelper; a
 * mostly vertical downward move past the touch slop captures the list, and from then on
 * onTouchEvent feeds every event to the helper. On release the list settles open or closed through
 * WidgetListSettler, which reposts itself each animation frame, and closing calls the stored
 * callback.
 */
package hu.lorvaza.newsfeedlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hu.lorvaza.newsfeedlauncher.notifications.QuickShortCutContainer;

import unnamed.ClosableView;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DragHelper;
import unnamed.InsetValues;
import kotlin.jvm.internal.Intrinsics;
import unnamed.RootLayoutBase;
import unnamed.ViewFinder;
import unnamed.ViewIds;
import unnamed.ViewUtils;
import unnamed.WidgetListCloseCallback;
import unnamed.WidgetListView;
import unnamed.WindowInsetsHelper;

public final class RootLayout extends RootLayoutBase {
  public int insetBottom;
  /**
   * Set from the system bar and cutout insets; insetTop reduces the height used for the close
   * threshold.
   */
  public int insetTop;
  /**
   * Minimum downward travel in pixels before a drag can start.
   */
  public final float touchSlop;
  /**
   * Kept current by addView and removeView; null when no WidgetListView child is attached.
   */
  @Nullable
  public WidgetListView widgetList;
  /**
   * Raw screen coordinates of the down event, recorded only when the list is up.
   */
  public float initialY;
  public float initialX;
  public WidgetListCloseCallback widgetListCallback;
  /**
   * Reset at each down to whether no list is up; a second finger also sets it, so the helper gets
   * nothing more until the next down.
   */
  public boolean ignoreTouches;

  @Nullable
  public DragHelper widgetListDragHelper;

  public boolean draggingWidgetList;

  public final DragHelper.Callback dragCallback = new DragHelper.Callback() {

    @Override
    public int getViewVerticalDragRange(@NonNull final View child) {
      // Only the widget list can move vertically, over a range equal to its own height.
      return (child.getId() == ViewIds.widget_list) ? child.getHeight() : 0;
    }

    @Override
    public void onViewCaptured(@NonNull final View capturedChild, final int activePointerId) {
      capturedChild.animate().cancel();
      // Keeps the list from expanding while it is dragged; onViewReleased clears the flag.
      if (capturedChild instanceof WidgetListView) ((WidgetListView) capturedChild).preventListExpand = true;
    }

    @Override
    public int clampViewPositionVertical(@NonNull final View child, int top, final int dy) {
      // Ignores the proposed top and uses the current top plus dy, clamped to 0 through the
      // height; top 100 with dy -150 gives 0, and with height 800, top 780 with dy 50 gives 800.
      if (child.getId() != ViewIds.widget_list) return 0;

      top = child.getTop() + dy;
      final int topBound = 0;
      final int bottomBound = child.getHeight();
      return (top < topBound) ? topBound : Math.min(top, bottomBound);
    }

    @Override
    public boolean tryCaptureView(@NonNull final View child, final int pointerId) {
      // Never captures automatically; the list is captured only through captureChildView in
      // startWidgetListDrag.
      return false;
    }

    @Override
    public void onViewReleased(@NonNull final View child, final float xVelocity, final float yVelocity) {
      if (child.getId() != ViewIds.widget_list) return;

      if (child instanceof WidgetListView) ((WidgetListView) child).preventListExpand = false;
      // Closes once dragged down past a quarter of the area below the top inset.
      final int yBound = (RootLayout.this.getHeight() - RootLayout.this.insetTop) / 4;
      // With height 2000 and insetTop 80 the bound is 480, so a top above 480 closes and 480 or
      // less springs back open.
      if (child.getTop() > yBound) {
        settleClosed();
      } else {
        settleOpen();
      }
    }

    public final void settleOpen() {
      final DragHelper widgetListDragHelper = getWidgetListDragHelper$app_release();
      // Settling back to top 0 runs without a callback, because the list stays open.
      if (widgetListDragHelper.settleCapturedViewAt(0, 0)) {
        final View view = RootLayout.this;
        view.postOnAnimation(new WidgetListSettler(view, widgetListDragHelper, null));
      }
    }

    public final void settleClosed() {
      final DragHelper widgetListDragHelper = getWidgetListDragHelper$app_release();
      // Targets a top equal to this layout's height, moving the list off the bottom; the callback
      // runs when settling ends.
      if (widgetListDragHelper.settleCapturedViewAt(0, RootLayout.this.getHeight())) {
        final RootLayout rootLayout = RootLayout.this;
        rootLayout.postOnAnimation(new RootLayout.WidgetListSettler(rootLayout, widgetListDragHelper, rootLayout.widgetListCallback));
      }
    }
  };

  public RootLayout(@NonNull final Context context, final AttributeSet attributeSet) {
    // Mask 12 replaces both style arguments with 0 and keeps the attribute set.
    this(context, attributeSet, 0, 0, 12, null);
  }

  // Each set bit in defaultsMask replaces the matching argument with its default value.
  public RootLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes, final int defaultsMask, final DefaultConstructorMarker marker) {
    this(context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyleAttr, (defaultsMask & 8) != 0 ? 0 : defStyleRes);
  }

  public RootLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @NonNull
  public final DragHelper getWidgetListDragHelper$app_release() {
    DragHelper widgetListDragHelper = this.widgetListDragHelper;

    if (widgetListDragHelper == null) {
      widgetListDragHelper = DragHelper.create(this, this.dragCallback);
      this.widgetListDragHelper = widgetListDragHelper;
      Intrinsics.checkNotNullExpressionValue(widgetListDragHelper, "also(...)");
    }

    return widgetListDragHelper;
  }

  @Override
  public void onDetachedFromWindow() {
    // Base-class touch state and queued actions are cleared before the default detach.
    resetTouchState(false);
    clearPendingActions();
    super.onDetachedFromWindow();
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    if (child instanceof WidgetListView) {
      this.widgetList = (WidgetListView) child;
    }
  }

  @Override
  public void removeView(View child) {
    super.removeView(child);
    if (child instanceof WidgetListView) {
      this.widgetList = null;
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();
    final boolean downEvent = action == MotionEvent.ACTION_DOWN;
    boolean ignoreTouches = this.ignoreTouches;

    if (downEvent) {
      // When the tap closed something, the layout claims the whole gesture, so the child
      // underneath never receives it.
      if (handleOutsideTouch(ev)) return true;

      this.draggingWidgetList = false;

      final WidgetListView view = this.widgetList;

      // Touches are handled only when a widget list exists and reports being up; only then is the
      // down position recorded for the slop check.
      ignoreTouches = view == null || !view.getListIsUp();
      this.ignoreTouches = ignoreTouches;

      if (!ignoreTouches) {
        this.initialX = ev.getRawX();
        this.initialY = ev.getRawY();
      }
    }

    // The helper sees every event of a gesture over a raised list, starting with the down, before
    // any capture.
    if ((this.widgetList != null) && !this.ignoreTouches) {
      final DragHelper widgetListDragHelper = getWidgetListDragHelper$app_release();
      widgetListDragHelper.processTouchEvent(ev);
    }

    // Uses the ignoreTouches value from before this event unless it was a down; a down event never
    // starts a drag.
    if (ignoreTouches || downEvent) return super.onInterceptTouchEvent(ev);

    // Once dragging, every later event is intercepted so that onTouchEvent can feed the helper.
    return this.draggingWidgetList || startWidgetListDrag(ev) || super.onInterceptTouchEvent(ev);
  }

  /**
   * A quick-shortcut popup is handled on its own; otherwise an open drawer that is not closing,
   * and then any other view with the popup id, is closed when the touch falls outside it. Returns
   * true only when something was closed, and false when there is at most one child.
   */
  public final boolean handleOutsideTouch(MotionEvent ev) {
    if (getChildCount() <= 1) return false;

    final View item = ViewFinder.findChildById(this, View.class, ViewIds.floating_popup);
    if (item instanceof QuickShortCutContainer) {
      if (!ViewUtils.isTouchInside(item, ev)) {
        ((QuickShortCutContainer) item).close(true);
        return true;
      }
      return false;
    }
    final ClosableView appDrawer = getAppDrawer();
    if ((appDrawer != null && !appDrawer.getClosing()) && !ViewUtils.isTouchInside(appDrawer, ev)) {
      appDrawer.close(true);
      return true;
    }
    if ((item != null) && !ViewUtils.isTouchInside(item, ev)) {
      ViewUtils.dismiss(item);
      return true;
    }
    return false;
  }

  @Nullable
  public final ClosableView getAppDrawer() {
    return (ClosableView) ViewFinder.findChildById(this, ClosableView.class, ViewIds.closable_view);
  }


  public final boolean startWidgetListDrag(final MotionEvent ev) {
    if (this.draggingWidgetList) return true;

    final View widgetList = this.widgetList;
    if ((widgetList == null) || (widgetList.getParent() == null)) return false;

    // A second finger cancels the drag attempt for the rest of the gesture.
    if (ev.getPointerCount() > 1) {
      this.ignoreTouches = true;
      return false;
    }

    // deltaX holds the raw X; the horizontal distance is taken from it in the comparison below.
    final float deltaX = ev.getRawX();
    final float deltaY = ev.getRawY() - this.initialY;

    // For example, with slop 16, a down at (100, 300) and the pointer now at (110, 340): 40 > 16
    // and 10 < 40, so the list is captured; upward moves never start a drag.
    if (deltaY > this.touchSlop && Math.abs(deltaX - this.initialX) < Math.abs(deltaY)) {
      try {
        final DragHelper widgetListDragHelper = getWidgetListDragHelper$app_release();
        widgetListDragHelper.captureChildView(widgetList, ev.getPointerId(0));
        this.draggingWidgetList = true;
        return true;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }

    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // While dragging, every event goes to the helper and is consumed.
    if (this.draggingWidgetList) {
      final DragHelper widgetListDragHelper = getWidgetListDragHelper$app_release();
      widgetListDragHelper.processTouchEvent(event);
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public WindowInsets onApplyWindowInsets(WindowInsets insets) {
    final WindowInsetsHelper compat = WindowInsetsHelper.toWindowInsetsCompat(insets);
    Intrinsics.checkNotNullExpressionValue(compat, "toWindowInsetsCompat(...)");
    final InsetValues windowInsets = compat.getInsets(WindowInsetsHelper.Type.systemBars() | WindowInsetsHelper.Type.displayCutout());
    Intrinsics.checkNotNullExpressionValue(windowInsets, "getInsets(...)");
    this.insetTop = windowInsets.top;
    this.insetBottom = windowInsets.bottom;
    final WindowInsets computedWindowInsets = super.onApplyWindowInsets(insets);
    Intrinsics.checkNotNullExpressionValue(computedWindowInsets, "onApplyWindowInsets(...)");
    return computedWindowInsets;
  }

  /**
   * Each run advances the settle animation by one frame and reposts itself while continueSettling
   * returns true; once settling ends, the optional callback runs once.
   */
  public static final class WidgetListSettler implements Runnable {
    public final DragHelper dragHelper;
    public final WidgetListCloseCallback onSettled;
    public final View target;

    public WidgetListSettler(View view, DragHelper dragHelper, WidgetListCloseCallback function0) {
      this.target = view;
      this.dragHelper = dragHelper;
      this.onSettled = function0;
    }

    @Override
    public void run() {
      if (this.dragHelper.continueSettling(false)) {
        this.target.postOnAnimation(this);
      } else {
        WidgetListCloseCallback callback = this.onSettled;
        if (callback != null) {
          callback.onWidgetListClosed();
        }
      }
    }
  }
}
