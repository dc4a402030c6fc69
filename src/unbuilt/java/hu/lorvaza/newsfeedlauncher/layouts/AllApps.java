/*
 * Frame layout around the all-apps grid that closes an open pop-up when a touch starts outside it.
 * A quick-shortcut container is hidden and grid scrolling is turned back on; any other pop-up is
 * simply removed.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import hu.lorvaza.newsfeedlauncher.AppUtils;
import hu.lorvaza.newsfeedlauncher.R;

public class AllApps extends FrameLayout {
	private AllAppsGrid grid;

	public AllApps(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AllApps(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		grid = findViewById(R.id.list);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final ViewGroup popUp = findViewById(R.id.popUp);

			if (popUp != null && !AppUtils.isTouchInside(popUp, ev)) {
				if (popUp instanceof QuickShortCutContainer) {
					((QuickShortCutContainer) popUp).hide(true);
					grid.setScrollState(true);
				} else {
					removeView(popUp);
				}
			}
		}
		// Interception is left to FrameLayout, so the down event still reaches children even after
		// the pop-up is closed.
		return super.onInterceptTouchEvent(ev);
	}
}
