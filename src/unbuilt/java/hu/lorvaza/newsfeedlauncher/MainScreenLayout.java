/*
 * A RelativeLayout that looks up a pager, a dock wrapper, a page indicator and an app list by id
 * after inflation. It draws a dock background just before the dock child; each layout pass sizes
 * it to a dockHeight strip at the bottom, and setDockBackgroundAlpha fades it. Each measure pass
 * tells the pager how many bottom pixels the enabled dock and indicator cover. Every intercepted
 * touch goes first to a swipe-down detector that expands the notification panel while the app list
 * is hidden, and then to an optional TouchListener that decides interception and handling.
 */
package hu.lorvaza.newsfeedlauncher;

import android.app.StatusBarManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hu.lorvaza.newsfeedlauncher.appDrawer.InterruptibleAppListSlidingPaneLayout;
import hu.lorvaza.newsfeedlauncher.layouts.DesktopViewPager;
import hu.lorvaza.newsfeedlauncher.layouts.DockWrapper;
import hu.lorvaza.newsfeedlauncher.layouts.LauncherPageIndicatorView;
import hu.lorvaza.newsfeedlauncher.settings.LauncherSettings;
import hu.lorvaza.newsfeedlauncher.settings.LauncherSettingsProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DimenIds;
import unnamed.DockBackgroundFactory;
import unnamed.InsetValues;
import unnamed.LazyFactory;
import unnamed.LazyValue;
import kotlin.jvm.internal.Intrinsics;
import unnamed.NumberUtils;
import unnamed.StatusBarUtils;
import unnamed.SwipeDownDetector;
import unnamed.Tracing;
import unnamed.ViewIds;
import unnamed.WindowInsetsHelper;

public final class MainScreenLayout extends RelativeLayout {

  /**
   * Turned on or off at each layout, depending on the app list's visibility.
   */
  public final StatusBarGestureHandler gestureHandler;

  public TouchListener touchListener;
  public InterruptibleAppListSlidingPaneLayout allAppList;
  public DockWrapper dockWrapper;
  public LauncherPageIndicatorView pageIndicatorView;
  public DesktopViewPager pager;
  public final int dockHeight;
  public final Drawable dockBackground;
  /**
   * Opacity from 0 to 1 of the dock background; it starts at 1.
   */
  public float dockBackgroundAlpha;
  /**
   * Top inset of the system bars and display cutout in pixels, set in onApplyWindowInsets.
   */
  public int topInset;
  public final boolean dockVisible;
  public final boolean pageIndicatorEnabled;

  public boolean rtl;

  public MainScreenLayout(@NonNull final Context context, final AttributeSet attributeSet) {
    // Mask 12 sets bits 4 and 8, so both style arguments fall back to 0 and attributeSet is kept.
    this(context, attributeSet, 0, 0,12, null);
  }

  // Each set bit in defaultsMask replaces the matching argument with its default value.
  public MainScreenLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes, final int defaultsMask, final DefaultConstructorMarker marker) {
    this(context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyleAttr, (defaultsMask & 8) != 0 ? 0 : defStyleRes);
  }

  public MainScreenLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.gestureHandler = new StatusBarGestureHandler(context);
    this.dockHeight = getResources().getDimensionPixelSize(DimenIds.dock_height);
    this.dockBackgroundAlpha = 1f;

    setGravity(Gravity.TOP | Gravity.LEFT);
    // Not clipping children lets them draw outside their own bounds within this layout.
    setClipChildren(false);

    final LauncherSettings settings = LauncherSettingsProvider.get(context);
    // Read once at construction; a settings change has no effect on an already-built layout.
    this.dockVisible = settings.isDockEnabled();
    this.pageIndicatorEnabled = settings.isPageIndicatorEnabled();
    this.dockBackground = DockBackgroundFactory.create();
  }

  @Override
  public void onFinishInflate() {
    // These lookups must run before measure, layout and insets, which use the views without null
    // checks.
    this.allAppList =  findViewById(ViewIds.all_apps_list);
    this.dockWrapper =  findViewById(ViewIds.dock_wrapper);
    this.pageIndicatorView =  findViewById(ViewIds.page_indicator);
    this.pager =  findViewById(ViewIds.desktop_pager);

    super.onFinishInflate();
  }

  @Override
  public boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
    if (child == this.dockWrapper) {
      // Drawn right before the dock child, so the background lies under the dock but over children
      // drawn earlier.
      dockBackground.draw(canvas);
    }
    return super.drawChild(canvas, child, drawingTime);
  }

  @Override
  public void onRtlPropertiesChanged(final int layoutDirection) {
    super.onRtlPropertiesChanged(layoutDirection);
    rtl = getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
  }

  @Override
  public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    super.onLayout(changed, l, t, r, b);
    // Full width, the bottom dockHeight pixels; for example, with b = 2000 and dockHeight = 200
    // the bounds run from 1800 to 2000.
    this.dockBackground.setBounds(0, b - this.dockHeight, getWidth(), b);
    // The status bar swipe only works while the app list is hidden.
    this.gestureHandler.active = this.allAppList.getVisibility() != View.VISIBLE;
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    try {
      Tracing.beginSection("main-screen-measure");
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } finally {
      Tracing.endSection();
    }
    // Runs after super, so the measured heights of the dock and the indicator are current.
    this.pager.setCoveredBottom(getCoveredBottom());
  }

  /**
   * Adds measured height plus bottom margin for each enabled element; a 180 px dock with a 20 px
   * margin and a 24 px indicator with an 8 px margin give 232, and with both disabled the result
   * is 0.
   */
  public final int getCoveredBottom() {
    int result = 0;

    if (dockVisible) {
      int dockVisibleHeight = this.dockWrapper.getMeasuredHeight();
      ViewGroup.LayoutParams params = this.dockWrapper.getLayoutParams();
      if (params instanceof ViewGroup.MarginLayoutParams) {
        dockVisibleHeight += ((ViewGroup.MarginLayoutParams) params).bottomMargin;
      }

      result += dockVisibleHeight;
    }

    if (pageIndicatorEnabled) {
      int layoutDotHeight = this.pageIndicatorView.getMeasuredHeight();
      final ViewGroup.LayoutParams dotLayoutParams = this.pageIndicatorView.getLayoutParams();
      if (dotLayoutParams instanceof MarginLayoutParams) {
        layoutDotHeight += ((ViewGroup.MarginLayoutParams) dotLayoutParams).bottomMargin;
      }

      result += layoutDotHeight;
    }
    return result;
  }

  @Override
  public WindowInsets onApplyWindowInsets(final WindowInsets insets) {
    final WindowInsetsHelper compat = WindowInsetsHelper.toWindowInsetsCompat(insets);
    Intrinsics.checkNotNullExpressionValue(compat, "toWindowInsetsCompat(...)");
    final InsetValues windowInsets = compat.getInsets(WindowInsetsHelper.Type.systemBars() | WindowInsetsHelper.Type.displayCutout());
    Intrinsics.checkNotNullExpressionValue(windowInsets, "getInsets(...)");
    // Only the top inset is stored; the dock wrapper gets the raw insets before the default
    // handling dispatches them.
    this.topInset = windowInsets.top;
    this.dockWrapper.onApplyWindowInsets(insets);
    final WindowInsets computedWindowInsets = super.onApplyWindowInsets(insets);
    Intrinsics.checkNotNullExpressionValue(computedWindowInsets, "onApplyWindowInsets(...)");
    return computedWindowInsets;
  }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent ev) {
    // The detector sees every intercepted event, but its result never makes this layout intercept.
    this.gestureHandler.onTouch(this, ev);

    if (this.touchListener != null) {
      // Without a listener the layout neither intercepts nor consumes touches.
      return this.touchListener.onInterceptTouchEvent2(ev);
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (this.touchListener != null) {
      return this.touchListener.onTouchEvent2(event);
    }
    return false;
  }

  public final float getDockBackgroundAlpha() {
    return this.dockBackgroundAlpha;
  }

  public final void setDockBackgroundAlpha(float dockBackgroundAlpha) {
    // Unchanged values skip the drawable update and the redraw flag.
    if (this.dockBackgroundAlpha != dockBackgroundAlpha) {
      this.dockBackgroundAlpha = dockBackgroundAlpha;
      // The 0 to 1 fraction is scaled to the drawable's 0 to 255 alpha range, so 0.5 gives roughly
      // half opacity.
      dockBackground.setAlpha(NumberUtils.roundToInt(255 * dockBackgroundAlpha));
      // The layout is flagged as having no drawing of its own only while the alpha is exactly 0.
      setWillNotDraw(dockBackgroundAlpha == 0f);
    }
  }

  public final boolean getRtl() {
    return this.rtl;
  }

  /**
   * A swipe-down detector whose StatusBarManager is resolved lazily through
   * StatusBarManagerSupplier, on first use rather than at construction.
   */
  public static final class StatusBarGestureHandler extends SwipeDownDetector {
    @NonNull
    public final LazyValue statusBarManagerLazy;

    public boolean active = true;

    public StatusBarGestureHandler(@NonNull final Context context) {
      super(context);
      this.statusBarManagerLazy = LazyFactory.create(new StatusBarManagerSupplier(context));
    }

    @Nullable
    public final StatusBarManager getStatusBarManager() {
      return (StatusBarManager) this.statusBarManagerLazy.getValue();
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
      if (!this.active) return false;

      // Expansion happens only when the detector reports the event handled and recognizes a
      // downward swipe.
      if (super.onTouch(view, event) && super.isSwipeDown()) {
        return expandNotifications();
      }
      return false;
    }

    public final boolean expandNotifications() {
      try {
        final StatusBarManager statusBarManager = getStatusBarManager();
        // A null manager throws here; like any failure of the expand call, it is printed and
        // reported as false.
        Intrinsics.checkNotNull(statusBarManager);
        StatusBarUtils.expandNotificationsPanel(statusBarManager);
        return true;
      } catch (Throwable e) {
        e.printStackTrace();
        return false;
      }
    }
  }

  /**
   * Receives the touch events this layout delegates; its return values become the layout's
   * intercept and touch results.
   */
  public interface TouchListener {
    boolean onInterceptTouchEvent2(final MotionEvent event);
    boolean onTouchEvent2(final MotionEvent event);
  }
}
