/*
 * A frame layout that is always exactly as tall as it is wide.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class RectFrameLayout extends FrameLayout {
	public RectFrameLayout(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0, 0);
	}

	public RectFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
		super(context, attributeSet, defStyleAttr, defStyleRes);
	}

	// Makes the layout square, using the measured width as height.
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with the incoming specs, and only this layout's own height is then
		// overridden; for example, a measured width of 200 yields 200 by 200.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = this.getMeasuredWidth();
		this.setMeasuredDimension(width, width);
	}
}
