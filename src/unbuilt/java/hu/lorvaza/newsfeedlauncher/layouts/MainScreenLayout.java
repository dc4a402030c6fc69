/*
 * Lets the user drag the all-apps drawer (allAppList) up and down over the pager, dock and page
 * indicator, and pulls down the notification panel on a swipe. onInterceptTouchEvent watches each
 * gesture, closes pop-ups or folders touched outside, and claims the gesture when a quick vertical
 * move past the touch slop goes against the drawer's current state. onTouchEvent then follows the
 * finger with dragBy and, on release, animates the drawer to the top or the bottom. moveDrawer is
 * the only place that sets the drawer's translation, and it derives the alpha, corner radius and
 * status bar style from it; the animators drive it as well. The dragging, drawerClosed, dragOffset
 * and currentAnimator fields carry gesture state between these calls.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import hu.lorvaza.newsfeedlauncher.GestureHelper;
import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.AppUtils;
import hu.lorvaza.newsfeedlauncher.helpers.TouchPoint;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperSource;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

public class MainScreenLayout extends FrameLayout {

    /**
     * Its isLight result decides the status bar style when the drawer is dragged down while the
     * pager is on a page other than the first.
     */
    private final WallpaperSource wallpaperSource;
    private final GestureHelper statusBarGesture;
    private final DecelerateInterpolator interpolator;
    private final AppSettings settings;
    /**
     * One tracker is reused for the whole lifetime of the layout. It is cleared on touch down and
     * whenever the drawer changes direction, so the duration reflects only the latest stroke.
     */
    private final VelocityTracker velocityTracker;
    private final float maxFlingVelocity;
    private final int touchSlop;
    private final float cornerRadius;
    /**
     * Width of a 20 dp strip at the right edge of the app grid; a downward move that starts in
     * this strip does not begin closing the drawer.
     */
    private final int edgeWidth;
    private InterruptibleFrameLayout allAppList;
    private ViewPager pager;
    private RelativeLayout dock;
    private int screenHeight;
    private View pageIndicator;
    /**
     * Set by moveDrawer: true when its last call reduced the translation, meaning the drawer was
     * rising.
     */
    private boolean movingDown = false;
    /**
     * Set on touch down when an animation is running and the drawer is not mostly open; moves in
     * the rest of that gesture are then not intercepted.
     */
    private boolean ignoreTouch = false;
    private int statusBarHeight;
    /**
     * The drawer's translation when the drag began; dragBy adds the finger's travel to it.
     */
    private float dragOffset = 0;
    private TouchPoint touchStart;
    private long touchStartTime;
    /**
     * True while the drawer rests at the bottom; only the end of an animation changes it.
     */
    private boolean drawerClosed = true;
    /**
     * Held weakly so a finished animator can be collected; touch down checks it to cancel an
     * animation that is still running.
     */
    private WeakReference<Animator> currentAnimator;
    /**
     * True from the moment a gesture is claimed until the settle animation ends or the gesture is
     * cancelled.
     */
    private boolean dragging = false;

    private class StatusBarTouchListener extends GestureHelper {

        private StatusBarTouchListener(Context context) {
            super(context);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only while the drawer is closed and the gesture helper reports a downward
            // swipe. It then calls StatusBarManager.expandNotificationsPanel by reflection on the
            // "statusbar" service; any failure is printed and the touch is not consumed.
            if (drawerClosed && super.onTouch(v, event) && super.isSwipeDown()) {
                try {
                    final Object service = v.getContext().getSystemService("statusbar");
                    final Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                    statusbarManager.getMethod("expandNotificationsPanel").invoke(service);
                    return true;
                } catch (NullPointerException | ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

    }

    public MainScreenLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainScreenLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public MainScreenLayout(Context context, AttributeSet attrs, int defStyle, int defSyleRes) {
        super(context, attrs, defStyle, defSyleRes);

        wallpaperSource = NewsFeedApplication.getWallpaperProvider(context).getWallpaperSource();
        statusBarGesture = new StatusBarTouchListener(context);
        interpolator = new DecelerateInterpolator(1.5f);
        settings = AppSettings.getInstance(context);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        edgeWidth = AppUtils.dpToPx(context, 20);
        velocityTracker = VelocityTracker.obtain();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Starts as an empty reference, so get() returns null, not the field itself, before the
        // first animation.
        currentAnimator = new WeakReference<>(null);
        cornerRadius = context.getResources().getDimension(R.dimen.app_drawer_corner_radius);
    }

    /**
     * Duration in ms is twice the remaining distance divided by the vertical speed, clamped to 150
     * to 1000. For example, opening from 900 px at 3000 px/s gives 2*1000*900/3000 = 600 ms. A
     * zero speed gives infinity, which casts to Integer.MAX_VALUE and is clamped to 1000.
     */
    private int calculateDuration(boolean goingUp, final float startPos) {
        final int height = getHeight();

        // Distance left to travel: going up it is the current translation, going down it is the
        // rest of the view's height.
        final float length = (goingUp ? startPos : height - startPos);

        // Speed in px per second, capped at the system's maximum fling velocity.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        final float topVelocity = velocityTracker.getYVelocity();

        int duration = (int) Math.abs(2 * 1000 * length / topVelocity);
        if (duration > 1000) {
            duration = 1000;
        } else if (duration < 150) {
            duration = 150;
        }
        return duration;
    }

    /**
     * Clamps newPos to the range 0 to screenHeight, then derives the other visuals from it. The
     * drawer's alpha falls linearly to 0 at the bottom, and the home views take the opposite
     * alpha; for example, with screenHeight 2000 and newPos 500 the drawer is at 0.75 and the
     * pager, dock and indicator are at 0.25.
     */
    private void moveDrawer(final float newPos) {
        final float lastTranslate = allAppList.getTranslationY();
        float translate = newPos;

        // clip
        if (newPos < 0) {
            translate = 0;
        } else if (newPos > screenHeight) {
            translate = screenHeight;
        }


        allAppList.setTranslationY(translate);

        final float translateProgress = translate / screenHeight;

        // Alpha
        final float appListAlpha = 1.0f - translateProgress;

        allAppList.setAlpha(appListAlpha);

        // - CornerRadius
        if (lastTranslate < statusBarHeight) {
            // While the translation from before this move is within the status bar height, the
            // radius scales with it; for example, halfway into a 100 px status bar gives half the
            // radius.
            allAppList.setUpperCornerRadius(cornerRadius * lastTranslate / statusBarHeight);
        } else {
            allAppList.setUpperCornerRadius(cornerRadius);
        }

        // - Alpha
        final float pageAlpha = 1.0f - appListAlpha;
        pager.setAlpha(pageAlpha);
        dock.setAlpha(pageAlpha);
        pageIndicator.setAlpha(pageAlpha);

        final float currentTranslate = allAppList.getTranslationY();
        boolean visible;
        final Main context = (Main) getContext();
        // The status bar style changes only when the drawer's top crosses the status bar height in
        // either direction, not on every move.
        if (lastTranslate < statusBarHeight && currentTranslate > statusBarHeight) {
            // Dragged down
            visible = shouldKeepDrawerState();
            context.setLightStatusBar(visible);
        } else if (lastTranslate > statusBarHeight && currentTranslate < statusBarHeight) {
            // Dragged up
            visible = isDockHidden();
            context.setLightStatusBar(visible);
        }

        // A change of direction clears the velocity tracker, so the settle duration uses only the
        // latest stroke.
        boolean currentlyMovingDown = lastTranslate - currentTranslate > 0.0f;
        if (movingDown != currentlyMovingDown) {
            movingDown = currentlyMovingDown;
            velocityTracker.clear();
        }
    }

    private void applyAnimatedTranslationUp(ValueAnimator value) {
        moveDrawer((float) value.getAnimatedValue());
    }

    private void applyAnimatedTranslationDown(ValueAnimator value) {
        moveDrawer((float) value.getAnimatedValue());
    }

    /**
     * The new position is the translation at drag start plus the vertical distance from the
     * touch-down point; moveDrawer clamps it to the screen.
     */
    private void dragBy(MotionEvent event) {
        float rawY = event.getY();
        float y = rawY - touchStart.getY().intValue();
        float dragPos = dragOffset + y;
        moveDrawer(dragPos);
    }

    /**
     * Recursively searches the views under the touch for a ScrollView or AbsListView, so an upward
     * move over scrolling content is left to that content.
     */
    private static boolean isScrollableUnder(ViewGroup parent, MotionEvent event) {

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (AppUtils.isTouchInside(child, event)) {
                if (child instanceof ScrollView || child instanceof AbsListView) {
                    return true;
                } else if (child instanceof ViewGroup) {
                    if (isScrollableUnder((ViewGroup) child, event)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Counts the grid as scrolled to the top when its first child sits exactly at the grid's top
     * plus padding, in window coordinates. An empty grid, or any exception, counts as not at the
     * top.
     */
    private boolean isGridScrolledToTop(AllAppsGrid grid) {
        try {
            final int[] lHolder = new int[2];
            grid.getLocationInWindow(lHolder);

            //noinspection ConstantConditions
            final int[] lList = new int[2];
            grid.getChildAt(0).getLocationInWindow(lList);

            if (lHolder[1] + grid.getPaddingTop() == lList[1]) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean isTouchInGridEdge(AllAppsGrid grid, MotionEvent event) {
        final int[] lHolder = new int[2];
        grid.getLocationInWindow(lHolder);

        // True when the touch is within the rightmost edgeWidth pixels of the grid's width and
        // below the grid's top in the window.
        return event.getX() > grid.getWidth() - edgeWidth && event.getY() > lHolder[1];
    }

    private boolean isDrawerPastHalf() {
        // True when the drawer's translation is under 60% of its height; for example, below 1200
        // px for a 2000 px drawer.
        return allAppList.getTranslationY() < allAppList.getHeight() * 0.6f;
    }

    private boolean hasNoFolderOpen() {
        return findViewById(R.id.folder_holder) == null;
    }

    private boolean hasNoPopUp() {
        return findViewById(R.id.popUp) == null;
    }

    /**
     * A rising drawer settles open unless it is still in the bottom tenth of the screen; otherwise
     * it opens only from within the top tenth. For example, with screenHeight 2000, rising at 1700
     * opens, rising at 1850 closes, falling at 150 opens and falling at 300 closes.
     */
    private boolean shouldSettleOpen() {
        final float top = allAppList.getTranslationY();
        final int tenth = screenHeight / 10;

        if (movingDown && top < screenHeight - tenth) {
            return true;
        } else return top < tenth;
    }

    private boolean isDockHidden() {
        // Decides the status bar style when the drawer rises past the status bar: true only when
        // the app list colour setting equals -1 and AppUtils asks for a light status bar.
        return settings.getAppListColor() == -1 && AppUtils.shouldUseLightStatusBar((Main) getContext());
    }

    private boolean isOffFirstPage() {
        return settings.getAppListColor() == -1 && pager.getCurrentItem() != 0;
    }

    private boolean shouldKeepDrawerState() {
        // On pages other than the first, the wallpaper decides; on the first page isOffFirstPage
        // is false, so the result is false.
        return pager.getCurrentItem() != 0 ? wallpaperSource.isLight() : isOffFirstPage();
    }

    /**
     * Animates the translation from its current value to 0 over a velocity-based duration, passing
     * each frame through moveDrawer; the animator is stored so a new touch can cancel it.
     */
    public void animateToTop() {
        final float startFrom = allAppList.getTranslationY();
        final int duration = calculateDuration(true, startFrom);

        final ValueAnimator animator = ValueAnimator.ofFloat(startFrom, 0f);
        currentAnimator = new WeakReference<>(animator);
        animator.addUpdateListener(MainScreenLayout.this::applyAnimatedTranslationUp);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Keeps the translation reached as the new drag offset, so a drag that interrupts
                // the animation continues from where it stopped.
                animation.removeAllListeners();
                dragOffset = allAppList.getTranslationY();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a finished opening marks the drawer open, ends dragging and undoes the
                // setDisable(true) made when the drag began.
                dragging = false;
                drawerClosed = false;
                ((Main) getContext()).appListOpen = true;
                animation.removeAllListeners();
                allAppList.setDisable(false);
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.start();
    }

    public void animateToBottom(boolean smooth) {
        final float startFrom = allAppList.getTranslationY();
        // A non-smooth close ignores the velocity and always takes 400 ms.
        final int duration = smooth ? calculateDuration(false, startFrom) : 400;

        final ValueAnimator animator = ValueAnimator.ofFloat(startFrom, screenHeight);
        currentAnimator = new WeakReference<>(animator);
        animator.addUpdateListener(MainScreenLayout.this::applyAnimatedTranslationDown);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
                dragOffset = allAppList.getTranslationY();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dragging = false;
                drawerClosed = true;
                ((Main) getContext()).appListOpen = false;
                animation.removeAllListeners();
                allAppList.setDisable(false);
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.start();
    }

    public void closeFolder() {
        FolderPopUp view = (FolderPopUp) findViewById(R.id.folder_holder);
        if (view != null) {
            view.close(true);
        }
    }

    public FrameLayout getAllAppList() {
        return allAppList;
    }

    @Override
    protected void onFinishInflate() {
        pageIndicator = findViewById(R.id.pageIndicatorView);
        allAppList = findViewById(R.id.allAppList);
        pager = findViewById(R.id.pager);
        dock = findViewById(R.id.dock);

        Resources res = getResources();

        // screenHeight is the drawer's fully closed translation; both values are read once, at
        // inflation.
        screenHeight = AppUtils.getDisplayMetrics(res).heightPixels;
        statusBarHeight = AppUtils.getStatusBarHeight(res);

        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The status bar gesture sees every event, whether or not this layout goes on to claim the
        // gesture.
        statusBarGesture.onTouch(this, event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ignoreTouch = false;

                final Animator animator = currentAnimator.get();
                final boolean wasAnimating = animator != null && animator.isRunning();

                // A touch during an animation with the drawer mostly open cancels the animation
                // and resumes dragging from the current translation. A touch during any other
                // running animation makes the rest of the gesture ignored.
                if (wasAnimating && isDrawerPastHalf()) {
                    animator.cancel();
                    touchStart = new TouchPoint(event.getRawX(), event.getRawY());

                    allAppList.setDisable(true);
                    dragging = true;
                    dragOffset = allAppList.getTranslationY();

                    break;
                } else if (wasAnimating) {
                    ignoreTouch = true;
                }

                // A quick-shortcut pop-up touched outside is closed. Otherwise, an open folder
                // touched outside is closed, or any other pop-up touched outside is detached from
                // its parent.
                final View view = findViewById(R.id.popUp);
                if (view instanceof QuickShortCutContainer) {
                    if (!AppUtils.isTouchInside(view, event)) {
                        ((QuickShortCutContainer) view).close(true);
                    }
                } else {
                    final FolderPopUp folder = (FolderPopUp) findViewById(R.id.folder_holder);
                    if (folder != null && !AppUtils.isTouchInside(folder, event)) {
                        // Folder is open and touched outside
                        folder.close(true);
                    } else if (view != null && !AppUtils.isTouchInside(view, event)) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }

                // Records the raw start point and time; the move case uses both to judge a quick
                // vertical move.
                touchStart = new TouchPoint(event.getRawX(), event.getRawY());
                touchStartTime = System.currentTimeMillis();

                velocityTracker.clear();
                velocityTracker.addMovement(event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!ignoreTouch) {
                    if (dragging) {
                        velocityTracker.addMovement(event);
                        return true;
                    } else if (settings.isDrawerGestureEnabled()) {
                        // If the setting is disabled, don't waste time with calculations

                        long time = System.currentTimeMillis() - touchStartTime;

                        // Only moves within 200 ms of touch down, with no folder or pop-up open,
                        // can start a drawer drag.
                        if (time < 200L && hasNoFolderOpen() && hasNoPopUp()) {
                            float y = event.getRawY() - touchStart.getY().intValue();
                            boolean movingDown = y > 0.0f;

                            // Only a move against the drawer's state counts, down while it is open
                            // or up while it is closed, and it must exceed the touch slop; for
                            // example, 30 px down with an 8 px slop qualifies.
                            if (drawerClosed != movingDown) {
                                if (touchSlop < Math.abs(y)) {
                                    if (movingDown) {
                                        final AllAppsGrid grid = (AllAppsGrid) allAppList.findViewById(R.id.list);
                                        // Closing is claimed only when the grid is at its top and
                                        // the touch is outside its right edge strip, so list
                                        // scrolling and the edge strip keep their moves.
                                        if (!isTouchInGridEdge(grid, event) && isGridScrolledToTop(grid)) {
                                            allAppList.setScaleX(1.0f);
                                            allAppList.setScaleY(1.0f);
                                            allAppList.setDisable(true);
                                            dragging = true;
                                            velocityTracker.addMovement(event);
                                            dragOffset = allAppList.getTranslationY();
                                            return true;
                                        }
                                    } else if (!AppUtils.isTouchInside(allAppList, event) && !isScrollableUnder(this, event) && pager.getCurrentItem() != 0) {
                                        // Opening was claimed only for a touch outside the drawer,
                                        // not over scrollable content, and on a page other than
                                        // the first; the scale is reset to 1 before dragging.
                                        allAppList.setScaleX(1.0f);
                                        allAppList.setScaleY(1.0f);
                                        allAppList.setDisable(true);
                                        dragging = true;
                                        velocityTracker.addMovement(event);
                                        dragOffset = allAppList.getTranslationY();
                                        return true;
                                    }
                                }
                            }
                        }
                        // A move that is not claimed stays with the child views.
                        break;
                    } else {
                        return false;
                    }
                }

                return false;
            }

            case MotionEvent.ACTION_UP: {
                // The up event of a claimed drag is intercepted so onTouchEvent can settle the
                // drawer.
                if (dragging) {
                    return true; // dispatch to on TouchEvent
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancelled drag clears dragging without settling, so no animation is started
                // here.
                if (dragging) {
                    dragging = false;
                    return true;
                }
                break;
            }
        }

        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles the claimed gesture: each move drags the drawer and feeds the tracker, and
        // release uses shouldSettleOpen to pick open or closed and animates there.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                dragBy(event);
                velocityTracker.addMovement(event);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (shouldSettleOpen()) {
                    animateToTop();
                } else {
                    animateToBottom(true);
                }
                return true;
            }
            default:
                return false;
        }
    }

}
