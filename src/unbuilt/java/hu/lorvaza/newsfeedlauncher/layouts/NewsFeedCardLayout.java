/*
 * Makes a card shrink while pressed and grow back on release, driving one reusable ValueAnimator
 * between 0 and 40 whose value ScaleUpdateListener turns into a scale. dispatchTouchEvent starts
 * the shrink on ACTION_DOWN and the release on ACTION_UP or ACTION_CANCEL. performClick then swaps
 * the running release for one that calls the click listener when it ends, so the click lands after
 * the card has grown back. animateDown and animateUp share the animator through animatorRef and
 * resume from its current value, so a quick tap reverses mid-way instead of jumping.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.cardview.widget.CardView;

import java.lang.ref.WeakReference;

public class NewsFeedCardLayout extends CardView {

    private boolean animate;
    /**
     * Held weakly; once it clears, the next touch builds a new animator whose listener reads the
     * card's size again.
     */
    private WeakReference<ValueAnimator> animatorRef;

    public NewsFeedCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        animatorRef = new WeakReference<>(null);
        animate = true;
    }

    /**
     * Duration scales with the distance left to 40. From rest it is 150 ms; if a release is
     * running at 20, it is cancelled and restarted from 20 to 40 over (40 - 20) * 150 / 40 = 75
     * ms.
     */
    protected void animateDown() {
        if (animate) {
            int value = 0;
            final ValueAnimator valueAnimator;
            ValueAnimator animator = animatorRef.get();
            if (animator != null && animator.isRunning()) {
                valueAnimator = animator;
                value = (int) valueAnimator.getAnimatedValue();
                valueAnimator.cancel();
                valueAnimator.setIntValues(value, 40);
            } else {
                valueAnimator = ValueAnimator.ofInt(0, 40);
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.addUpdateListener(new ScaleUpdateListener(this));
                animatorRef = new WeakReference<>(valueAnimator);
            }
            valueAnimator.setDuration((40 - value) * 150 / 40);
            valueAnimator.start();
        }
    }

    /**
     * Runs back to 0 over value * 150 / 20 ms, half the shrink's speed: from 40 that is 300 ms,
     * from 10 it is 75 ms. The click listener is added per call and removes itself once it has
     * fired.
     */
    protected void animateUp(final boolean click) {
        if (animate) {
            int value = 40;
            ValueAnimator animator = animatorRef.get();
            final ValueAnimator valueAnimator;
            if (animator == null || !animator.isRunning()) {
                valueAnimator = ValueAnimator.ofInt(40, 0);
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.addUpdateListener(new ScaleUpdateListener(this));
                animatorRef = new WeakReference<>(valueAnimator);
            } else {
                valueAnimator = animator;
                value = (int) valueAnimator.getAnimatedValue();
                valueAnimator.cancel();
                valueAnimator.setIntValues(value, 0);
            }
            if (click) {
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callOnClick();
                        animation.removeListener(this);
                    }
                });
            }
            valueAnimator.setStartDelay(0L);
            valueAnimator.setDuration((int) (value * 150 / 20f));
            valueAnimator.start();
        } else if (click) {
            // performClick() would come back here, so the click listener is called directly
            this.callOnClick();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            // ACTION_UP also reaches the superclass, whose own click goes through performClick
            // and so through animateUp.
            case MotionEvent.ACTION_UP:
                animateUp(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                animateUp(false);
                break;
            case MotionEvent.ACTION_DOWN:
                animateDown();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Skips the superclass click, so the click listener runs only through callOnClick once the
     * release animation ends, and true is returned at once.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean performClick() {
        animateUp(true);
        return true;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    private static class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final View view;

        /**
         * Width and height are read once, when the listener is built; at value 40 a 400 px wide
         * card scales to (400 - 40) / 400 = 0.9.
         */
        private final float width;

        private final float height;

        ScaleUpdateListener(View view) {
            this.view = view;
            this.width = view.getWidth();
            this.height = view.getHeight();
        }

        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            final int value = (int) animation.getAnimatedValue();
            view.setScaleX((width - value) / width);
            view.setScaleY((height - value) / height);
        }
    }
}
