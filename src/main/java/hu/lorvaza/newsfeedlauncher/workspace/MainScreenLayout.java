/*
 * Hosts the launcher home screen and lets the user drag the all-apps drawer up over the home pager
 * and back down, while every touch is also passed to a swipe listener that can expand the
 * notification panel. onInterceptTouchEvent decides on ACTION_DOWN and ACTION_MOVE whether a
 * vertical drag should be claimed; once `dragging` is set, onTouchEvent moves the drawer through
 * dragTo and, on release, animates it open or closed. All drawer translation goes through
 * setDrawerOffset, which also cross-fades the home views, rounds the drawer's top corners and
 * switches the status bar style. Child views are looked up in onFinishInflate, and the context is
 * cast to Main, so both must hold before touches arrive.
 */
package hu.lorvaza.newsfeedlauncher.workspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.LauncherWallpaperService;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;
import hu.lorvaza.newsfeedlauncher.AppUtils;
import hu.lorvaza.newsfeedlauncher.SwipeGestureListener;
import hu.lorvaza.newsfeedlauncher.appDrawer.AllAppsGrid;
import hu.lorvaza.newsfeedlauncher.layouts.DockLayout;
import hu.lorvaza.newsfeedlauncher.layouts.InterruptibleFrameLayout;
import hu.lorvaza.newsfeedlauncher.layouts.QuickShortCutContainer;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainScreenLayout extends FrameLayout {

    private final int touchSlop;
    /**
     * Width in pixels (20dp) of the strip along the drawer grid's right edge where a downward drag
     * is not taken as a close gesture.
     */
    private final int edgeSize;
    private final float maxFlingVelocity;
    /**
     * Raw x and y of the last accepted ACTION_DOWN; index 1 is the reference point for both the
     * slop check and dragTo.
     */
    private final float[] touchDownPosition;
    private final DecelerateInterpolator interpolator;
    private final VelocityTracker velocityTracker;
    private final SwipeGestureListener gestureListener;
    private final float cornerRadius;
    private final LauncherWallpaperService wallpaperService;
    private final AppSettings settings;
    private ViewPager pager;
    private DockLayout dock;
    private View pageIndicatorView;
    private InterruptibleFrameLayout allAppList;
    /**
     * Full display height, not this view's height; it is the drawer translation that counts as
     * fully closed.
     */
    private int screenHeight;
    private int statusBarHeight;
    /**
     * Last open or close animation, held weakly so ACTION_DOWN can cancel it if it is still
     * running.
     */
    private WeakReference<Animator> currentAnimator;
    /**
     * Time of the last accepted ACTION_DOWN; a drag must start within 200 ms of it.
     */
    private long lastTouchTime;
    /**
     * True when the last offset change decreased the translation, that is moved the drawer toward
     * open.
     */
    private boolean movingUp = false;
    /**
     * Set when a touch lands during an animation that is not far enough open to grab; the rest of
     * that gesture is not intercepted.
     */
    private boolean touchIgnored = false;
    /**
     * Drawer translation at the moment the current drag began; dragTo adds the finger's travel to
     * it.
     */
    private float dragStartY = 0f;
    /**
     * False only after an open animation finishes and true after a close animation finishes; it
     * selects which drag direction is accepted.
     */
    private boolean homeScreenVisible = true;
    /**
     * True from the moment a drag is claimed until an animation ends or the gesture is cancelled.
     */
    private boolean dragging = false;

    public MainScreenLayout(Context context) {
        this(context, null);
    }

    public MainScreenLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The application context must be a NewsFeedApplication, since the wallpaper service is
     * fetched from it by cast.
     */
    public MainScreenLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        touchDownPosition = new float[2];
        wallpaperService = ((NewsFeedApplication) context.getApplicationContext()).getWallpaperService();
        gestureListener = new NotificationTouchListener(context);
        interpolator = new DecelerateInterpolator(1.5f);
        settings = AppSettings.getInstance(context);
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        edgeSize = AppUtils.dpToPx(context, 20);
        velocityTracker = VelocityTracker.obtain();
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
        currentAnimator = new WeakReference<>(null);
        cornerRadius = context.getResources().getDimension(R.dimen.app_drawer_corner_radius);
    }

    /**
     * Returns an animation length in ms from the remaining travel and the current fling speed,
     * clamped to 150..1000. Opening travels `position` pixels to 0, closing travels from
     * `position` to this view's height. Example: 600 px left at 4000 px/s gives 2000*600/4000 =
     * 300 ms. A zero velocity with travel left yields infinity, which casts to Integer.MAX_VALUE
     * and clamps to 1000; zero travel at zero velocity yields NaN, which casts to 0 and clamps to
     * 150.
     */
    private int computeAnimationDuration(boolean open, float position) {
        final int height = getHeight();
        final float relativeDistance = open ? position : height - position;

        velocityTracker.computeCurrentVelocity(1000 /* 1 sec */, maxFlingVelocity);
        float yVelocity = velocityTracker.getYVelocity();
        int duration = (int) Math.abs(2000 * relativeDistance / yVelocity);
        if (duration > 1000) {
            duration = 1000;
        } else if (duration < 150) {
            duration = 150;
        }
        return duration;
    }

    /**
     * Clamps the value to 0..screenHeight before applying it, so neither drags nor animations can
     * push the drawer out of range.
     */
    private void setDrawerOffset(float value) {
        final float lastTranslationY = this.allAppList.getTranslationY();
        if (value < 0) {
            value = 0;
        } else if (value > this.screenHeight) {
            value = this.screenHeight;
        }
        this.allAppList.setTranslationY(value);
        // Drawer and home views fade in opposite directions: with screenHeight 2000 and value 500
        // the drawer gets alpha 0.75 and pager, dock and indicator get 0.25.
        float alpha = 1f - value / this.screenHeight;
        this.allAppList.setAlpha(alpha);
        // Corners shrink linearly as the drawer nears the top, based on the translation before
        // this update; with statusBarHeight 80 and a previous translation of 40 the radius is half
        // of cornerRadius.
        if (lastTranslationY < this.statusBarHeight) {
            this.allAppList.setUpperCornerRadius((this.cornerRadius * lastTranslationY) / this.statusBarHeight);
        } else {
            this.allAppList.setUpperCornerRadius(this.cornerRadius);
        }
        alpha = 1f - alpha;
        this.pager.setAlpha(alpha);
        this.dock.setAlpha(alpha);
        this.pageIndicatorView.setAlpha(alpha);
        float currentTranslation = this.allAppList.getTranslationY();
        Main main = (Main) getContext();
        // The status bar style changes only when the drawer edge crosses the status bar height,
        // not on every frame.
        if (lastTranslationY < this.statusBarHeight && currentTranslation > this.statusBarHeight) {
            main.setLightStatusBar(isHomeScreenLight());
        } else if (lastTranslationY > this.statusBarHeight && currentTranslation < this.statusBarHeight) {
            main.setLightStatusBar(isAppDrawerLight());
        }

        // On a change of direction the velocity tracker is cleared, so the speed used when the
        // finger lifts reflects only the latest direction.
        boolean movingUpNow = (lastTranslationY - currentTranslation) > 0;
        if (movingUp != movingUpNow) {
            movingUp = movingUpNow;
            velocityTracker.clear();
        }
    }

    /**
     * The new offset is the drag's starting translation plus the vertical travel since touch down;
     * from dragStartY 2000, 300 px of upward travel gives 1700.
     */
    private void dragTo(MotionEvent event) {
        float distance = event.getY() - touchDownPosition[1];
        setDrawerOffset(dragStartY + distance);
    }

    /**
     * Depth-first search through the children under the touch point; returns true as soon as one
     * at any depth is a ScrollView or AbsListView, so such views keep their own vertical
     * scrolling.
     */
    private static boolean hasScrollableChildAt(ViewGroup parent, MotionEvent event) {
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);

            if (AppUtils.isTouchInsideView(child, event)) {
                if (child instanceof ScrollView || child instanceof AbsListView) {
                    return true;
                } else if (child instanceof ViewGroup) {
                    if (hasScrollableChildAt((ViewGroup) child, event)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * The grid counts as scrolled to the top when its first child sits exactly at the grid's top
     * padding in window coordinates. An empty grid makes getChildAt(0) null, and the resulting
     * exception is caught and reported as not at top.
     */
    private boolean isGridAtTop(AllAppsGrid grid) {
        try {
            int[] locationOfVisibleGrid = new int[2];
            grid.getLocationInWindow(locationOfVisibleGrid);
            View firstChild = grid.getChildAt(0);
            int[] locationOfFirstChild = new int[2];
            firstChild.getLocationInWindow(locationOfFirstChild);
            return locationOfVisibleGrid[1] + grid.getPaddingTop() == locationOfFirstChild[1];
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the touch lies within edgeSize of the grid's right edge and below the grid's top.
     */
    private boolean isInSwipeArea(AllAppsGrid allAppGrid, MotionEvent event) {
        int[] location = new int[2];
        allAppGrid.getLocationInWindow(location);
        return event.getX() > allAppGrid.getWidth() - edgeSize && event.getY() > location[1];
    }

    private boolean noFolderOpen() {
        return findViewById(R.id.folder_holder) == null;
    }

    /**
     * The drawer counts as open enough when less than 60% of its height is still translated away;
     * for a 2000 px tall drawer that means a translation under 1200.
     */
    private boolean isOpenEnough() {
        return allAppList.getTranslationY() < allAppList.getHeight() * 0.6f;
    }

    /**
     * Selects the status bar style shown once the drawer moves away: wallpaper lightness on pages
     * other than 0, otherwise the result of isLeftPageLocked.
     */
    private boolean isHomeScreenLight() {
        if (pager.getCurrentItem() != 0) {
            return this.wallpaperService.isLightWallpaper();
        } else {
            return isLeftPageLocked();
        }
    }

    /**
     * Dark status bar icons over the drawer need both a white app color setting and a light theme.
     */
    private boolean isAppDrawerLight() {
        final Main main = (Main) getContext();
        return settings.getAppColor() == Color.WHITE && AppUtils.isLightTheme(main);
    }

    private boolean isLeftPageLocked() {
        return settings.getAppColor() == Color.WHITE && pager.getCurrentItem() != 0;
    }

    private boolean noPopUpOpen() {
        return findViewById(R.id.popUp) == null;
    }

    /**
     * With screenHeight 2000 the cut-off is 200: a drawer moving toward open snaps open unless it
     * is still below 1800, and any drawer above 200 snaps open whatever its direction; otherwise
     * it closes.
     */
    private boolean shouldSnapToOpen() {
        final float translation = this.allAppList.getTranslationY();
        final int cutOff = this.screenHeight / 10;
        return (this.movingUp && translation < this.screenHeight - cutOff) || translation < cutOff;
    }

    public void closeFolder() {
        FolderPopUp folder = this.findViewById(R.id.folder_holder);
        if (folder != null) {
            folder.close(true);
        }
    }

    /**
     * Animates the translation to screenHeight, taking 400 ms unless the duration is to be derived
     * from the finger's fling speed.
     */
    public void animateToClosed(boolean shouldMeasureVelocity) {
        final float lastTranslation = this.allAppList.getTranslationY();

        int newDuration = 400;
        if (shouldMeasureVelocity) {
            newDuration = computeAnimationDuration(false, lastTranslation);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(lastTranslation, this.screenHeight);
        this.currentAnimator = new WeakReference<Animator>(animator);
        animator.addUpdateListener(animation -> {
            MainScreenLayout.this.setDrawerOffset((float) animation.getAnimatedValue());
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel comes from ACTION_DOWN grabbing the drawer mid-flight; the drag then
                // continues from the translation where the animation stopped.
                animation.removeAllListeners();
                MainScreenLayout.this.dragStartY = MainScreenLayout.this.allAppList.getTranslationY();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reaching the end settles the state: dragging stops, the home screen is marked
                // visible, Main is told the drawer is closed and the drawer's input, disabled when
                // the drag began, is re-enabled.
                MainScreenLayout.this.dragging = false;
                MainScreenLayout.this.homeScreenVisible = true;
                Main main = ((Main) MainScreenLayout.this.getContext());
                main.allAppsOpen = false;
                animation.removeAllListeners();
                MainScreenLayout.this.allAppList.setDisable(false);
            }
        });
        animator.setDuration(newDuration);
        animator.setInterpolator(this.interpolator);
        animator.start();
    }

    /**
     * Mirror of animateToClosed toward translation 0, always with a velocity-based duration.
     */
    public void animateToOpen() {
        final float lastTranslation = this.allAppList.getTranslationY();
        int newDuration = computeAnimationDuration(true, lastTranslation);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(lastTranslation, 0);
        this.currentAnimator = new WeakReference<Animator>(valueAnimator);
        valueAnimator.addUpdateListener(animation -> {
            MainScreenLayout.this.setDrawerOffset((float) animation.getAnimatedValue());
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
                MainScreenLayout.this.dragStartY = MainScreenLayout.this.allAppList.getTranslationY();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MainScreenLayout.this.dragging = false;
                // Marks the drawer as open, so the next accepted drag must move downward.
                MainScreenLayout.this.homeScreenVisible = false;
                Main main = ((Main) MainScreenLayout.this.getContext());
                main.allAppsOpen = true;
                animation.removeAllListeners();
                MainScreenLayout.this.allAppList.setDisable(false);
            }
        });
        valueAnimator.setDuration(newDuration);
        valueAnimator.setInterpolator(this.interpolator);
        valueAnimator.start();
    }

    public InterruptibleFrameLayout getAllAppList() {
        return allAppList;
    }

    /**
     * Caches the child views and screen metrics that every touch and offset calculation relies on.
     */
    @Override
    protected void onFinishInflate() {
        this.pageIndicatorView = findViewById(R.id.pageIndicatorView);
        this.allAppList = findViewById(R.id.allAppList);
        this.pager = findViewById(R.id.pager);
        this.dock = findViewById(R.id.dock);

        final Resources resources = this.getResources();
        this.screenHeight = AppUtils.getDisplayMetrics(resources).heightPixels;
        this.statusBarHeight = AppUtils.getStatusBarHeight(resources);

        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every event reaches the notification swipe listener first, whatever this method goes on
        // to return.
        this.gestureListener.onTouch(this, event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (!touchIgnored) {
                    if (dragging) {
                        // We are already handling this event -> the list is following finger on the screen
                        velocityTracker.addMovement(event);
                        return true;
                    } else if (!settings.isSwipeToOpenEnabled()) {
                        // Dragging the app list is disabled
                        return false;
                    } else if (System.currentTimeMillis() - lastTouchTime >= 200
                            || !noFolderOpen() || !noPopUpOpen()) {
                        // Screen was touched long time ago OR there was a popUp
                        return false;
                    } else {
                        // Start dragging the layout if the drag was intentional
                        final float moveY = event.getRawY() - touchDownPosition[1];
                        // Positive moveY means the finger has travelled down the screen since
                        // touch down.
                        final boolean moveUp = moveY > 0;

                        // A drag is claimed only when its direction fits the current state (upward
                        // while the home screen shows, downward while the drawer is open) and it
                        // exceeds the touch slop; with slop 24, travel of -30 on the home screen
                        // qualifies.
                        if ((homeScreenVisible == !moveUp) && touchSlop < Math.abs(moveY)) {
                            if (moveUp) {
                                // The main list's grid, not the hidden pane's (same id, laid out first).
                                AllAppsGrid allAppGrid = allAppList.findViewById(R.id.all_apps_master).findViewById(R.id.list);
                                // Closing is allowed only when the grid cannot scroll further up
                                // and the touch is outside its right-edge strip, otherwise the
                                // grid keeps the gesture.
                                if (!isInSwipeArea(allAppGrid, event) && isGridAtTop(allAppGrid)) {
                                    allAppList.setScaleX(1f);
                                    allAppList.setScaleY(1f);
                                    // Input to the drawer is disabled during the drag; the end
                                    // listeners of both animations enable it again.
                                    allAppList.setDisable(true);
                                    dragging = true;
                                    velocityTracker.addMovement(event);
                                    dragStartY = allAppList.getTranslationY();
                                    // Returning true makes the parent send the rest of the gesture
                                    // to onTouchEvent.
                                    return true;
                                } else {
                                    return false;
                                }

                            } else if (!AppUtils.isTouchInsideView(allAppList, event)
                                    && !hasScrollableChildAt(this, event) && pager.getCurrentItem() != 0) {
                                allAppList.setScaleX(1f);
                                allAppList.setScaleY(1f);
                                allAppList.setDisable(true);
                                dragging = true;
                                velocityTracker.addMovement(event);
                                dragStartY = allAppList.getTranslationY();
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }

            // User released the screen -> keep handling the gesture if we were dragging
            case MotionEvent.ACTION_UP: {
                // Claims the release only while a drag is in progress, so onTouchEvent can run the
                // snap animation.
                return dragging;
            }

            // Gesture was cancelled -> stop dragging
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled drag stops without any animation, leaving the drawer at its current
                // translation.
                if (dragging) {
                    dragging = false;
                    return true;
                }
                return false;
            }

            // User just touched the screen
            case MotionEvent.ACTION_DOWN: {
                this.touchIgnored = false;
                final Animator animator = currentAnimator.get();
                final boolean animationRunning = animator != null && animator.isRunning();

                // User touched the screen while the list was flying -> lets stop it if touched at the top, so the list does not slide down -> up
                if (animationRunning && isOpenEnough()) {
                    animator.cancel();
                    touchDownPosition[0] = event.getRawX();
                    touchDownPosition[1] = event.getRawY();
                    allAppList.setDisable(true);
                    dragging = true;
                    dragStartY = allAppList.getTranslationY();
                } else {
                    if (animationRunning) {
                        // User just touched the screen, animation started >> do not do anything with this
                        this.touchIgnored = true;
                    }

                    final View popUp = findViewById(R.id.popUp);

                    // Touch elsewhere than the popUp item -> close popUp
                    if (popUp instanceof QuickShortCutContainer) {
                        if (!AppUtils.isTouchInsideView(popUp, event)) {
                            ((QuickShortCutContainer) popUp).close(true);
                        }
                    } else {
                        FolderPopUp folderPopUp = findViewById(R.id.folder_holder);
                        if (folderPopUp != null && !AppUtils.isTouchInsideView(folderPopUp, event)) {
                            folderPopUp.close(true);
                        } else if (popUp != null && !AppUtils.isTouchInsideView(popUp, event)) {
                            ((ViewGroup) popUp.getParent()).removeView(popUp);
                        }
                    }

                    // Only here is a fresh gesture recorded, resetting the slop reference, the 200
                    // ms window and the velocity samples.
                    this.touchDownPosition[0] = event.getRawX();
                    this.touchDownPosition[1] = event.getRawY();
                    this.lastTouchTime = System.currentTimeMillis();

                    velocityTracker.clear();
                    velocityTracker.addMovement(event);
                }

                // Touch down is never intercepted, so children still receive it.
                return false;
            }

            default:
                return false;
        }
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Returns true for every move and release, so once this view owns a gesture it
                // keeps all of it.
                this.dragTo(event);              //If the user drags the screen we are listening for this event all the time...
                velocityTracker.addMovement(event);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // User lifted away the finger from the screen
                if (this.shouldSnapToOpen()) {
                    this.animateToOpen();
                } else {
                    this.animateToClosed(true);
                }
                return true;
            }

            default:
                return false;
        }
    }

    /**
     * Watches touches for a downward swipe while the home screen is visible and expands the
     * notification panel through reflection on StatusBarManager's expandNotificationsPanel,
     * invoked on the "statusbar" system service.
     */
    private class NotificationTouchListener extends SwipeGestureListener {

        private NotificationTouchListener(Context context) {
            super(context);
        }

        /**
         * Expands the notification panel on a matching swipe gesture.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (homeScreenVisible && super.onTouch(v, event)) {
                if (super.isSwipeDown()) {
                    try {
                        Object statusBarService = v.getContext().getSystemService("statusbar");
                        Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
                        Method showNotifications = statusBarManager.getMethod("expandNotificationsPanel");
                        showNotifications.invoke(statusBarService);
                        return true;
                    } catch (NullPointerException | ClassNotFoundException | NoSuchMethodException
                            | IllegalAccessException | InvocationTargetException e) {
                        // Any reflection failure is only printed and the method falls through to
                        // return false; onInterceptTouchEvent ignores the return value either way.
                        e.printStackTrace();
                    }
                } else {
                    return false;
                }
            }
            return false;
        }
    }
}
