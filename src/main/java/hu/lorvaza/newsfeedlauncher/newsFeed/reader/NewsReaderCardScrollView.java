/*
 * A spring-scrolling nested scroll view drawn as a rounded card. It clips its content to the
 * shared card outline and supplies that outline's corner radius through the provider interface. It
 * paints its own background colour under everything on each draw pass. Changing the colour
 * repaints the view, while changing the radius only rebuilds the outline.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.CardOutlines;
import hu.lorvaza.springrecyclerview.SpringNestedScrollView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NewsReaderCardScrollView extends SpringNestedScrollView
		implements CardOutlines.CardOutlineProvider {

	public int backgroundColor;

	public float cornerRadius;

	public NewsReaderCardScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 4, null);
	}

	// Applies the default arguments selected by the mask bits.
	public NewsReaderCardScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defaults, DefaultConstructorMarker marker) {
		this(context, (defaults & 2) != 0 ? null : attrs, (defaults & 4) != 0 ? 0 : defStyleAttr);
	}

	public NewsReaderCardScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		backgroundColor = context.getColor(R.color.newsReaderBackground);

		setClipToOutline(true);
		setOutlineProvider(CardOutlines.outlineProvider);

		// ViewGroups skip draw() by default, so without this the overridden draw and its colour
		// fill would not run.
		setWillNotDraw(false);
	}

	@Override
	public void draw(Canvas canvas) {
		// Filling before super.draw puts the colour beneath any background, content and children.
		canvas.drawColor(backgroundColor);
		super.draw(canvas);
	}

	public final int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int color) {
		// Same-value updates are ignored, which avoids needless repaints.
		if (backgroundColor != color) {
			backgroundColor = color;
			invalidate();
		}
	}

	public void setCornerRadius(float value) {
		if (cornerRadius != value) {
			cornerRadius = value;
			invalidateOutline();
		}
	}

	@Override
	public float getCornerRadius() {
		return cornerRadius;
	}
}
