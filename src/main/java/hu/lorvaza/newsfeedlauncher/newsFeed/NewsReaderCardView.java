/*
 * Frame layout that paints a solid color under its children and clips itself to a rounded
 * rectangle. The shared OUTLINE_PROVIDER reads the view's width, height and radius, and
 * clip-to-outline turns that outline into the shape you see.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import hu.lorvaza.newsfeedlauncher.R;

public final class NewsReaderCardView extends FrameLayout {

	public static final Companion Companion = new Companion();
	public static final ViewOutlineProvider OUTLINE_PROVIDER = new ViewOutlineProvider() {
		@Override
		public void getOutline(View view, Outline outline) {
			// The cast expects the provider to be attached only to NewsReaderCardView instances,
			// which is what the constructor does.
			final NewsReaderCardView newsReaderCardView = (NewsReaderCardView) view;
			outline.setRoundRect(0, 0, newsReaderCardView.getWidth(), newsReaderCardView.getHeight(), newsReaderCardView.getRadius());
		}
	};
	public float radius;
	public int backgroundColor;

	public NewsReaderCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsReaderCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Starts from the dnWhite color. The radius starts at 0, which gives square corners until
		// setRadius is called.
		backgroundColor = context.getColor(R.color.dnWhite);
		setClipToOutline(true);
		setOutlineProvider(OUTLINE_PROVIDER);
		setWillNotDraw(false);
	}

	@Override
	public void setBackgroundColor(int color) {
		if (backgroundColor != color) {
			backgroundColor = color;
			invalidate();
		}
	}

	public final int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void draw(Canvas canvas) {
		if (canvas != null) {
			// The fill goes down before super.draw so children are drawn on top of it.
			canvas.drawColor(backgroundColor);
		}
		super.draw(canvas);
	}

	public final float getRadius() {
		return radius;
	}

	public final void setRadius(float radius) {
		if (this.radius != radius) {
			this.radius = radius;
			invalidate();
		}
	}

	public static final class Companion {
		public Companion() {
		}
	}
}
