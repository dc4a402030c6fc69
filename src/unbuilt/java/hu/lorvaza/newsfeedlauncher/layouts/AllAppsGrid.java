/*
 * Grid view whose scrolling and touch handling can be switched off through setScrollState; AllApps
 * switches it back on when it closes a shortcut pop-up.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class AllAppsGrid extends GridView {
	private boolean scrollEnabled = true;

	public AllAppsGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AllAppsGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, the short-circuit skips GridView entirely, and the event is neither
		// intercepted nor consumed here.
		return scrollEnabled && super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollEnabled && super.onTouchEvent(ev);
	}

	public void setScrollState(boolean value) {
		scrollEnabled = value;
	}
}
