/*
 * Feeds every touch event of the watched view to a GestureDetector and records, on each fling,
 * whether it was downward. The caller reads isSwipeDown right after onTouch returns true, before
 * the next fling overwrites it.
 */
package hu.lorvaza.newsfeedlauncher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Recognises a fling on the view it watches. onTouch is true for the event that ends a fling;
 * isSwipeDown then tells whether it went mainly downwards.
 */
public class SwipeGestureListener implements View.OnTouchListener {
    private final GestureDetector detector;
    private boolean swipeDown;

    public SwipeGestureListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                // Downward means the vertical speed is positive and larger than the horizontal
                // one. velocityY 1200 with velocityX -500 counts; velocityY 400 with velocityX 900
                // does not. A null start event is judged on velocity alone.
                swipeDown = velocityY > Math.abs(velocityX) && (start == null || end.getY() > start.getY());
                return true;
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public boolean isSwipeDown() {
        return swipeDown;
    }
}
