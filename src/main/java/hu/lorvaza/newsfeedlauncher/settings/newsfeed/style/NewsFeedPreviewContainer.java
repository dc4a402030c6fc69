/*
 * A single-child container that lays its child out at the full root-view size and then scales it
 * down uniformly into its own bounds, giving a miniature preview. Both measure and layout take
 * that size from getPreviewSize, and the child receives it as exact specs. Layout then scales the
 * child, centres it horizontally and pins it to the top. Every touch is intercepted, so the child
 * is display-only. Orientation is read once, at construction.
 */
package hu.lorvaza.newsfeedlauncher.settings.newsfeed.style;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.content.res.Configuration;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NewsFeedPreviewContainer extends ViewGroup {

	public final boolean landscape;

	public NewsFeedPreviewContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 4, null);
	}

	// Applies the default arguments selected by the mask bits.
	public NewsFeedPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defaults, DefaultConstructorMarker marker) {
		this(context, (defaults & 2) != 0 ? null : attrs, (defaults & 4) != 0 ? 0 : defStyleAttr);
	}

	public NewsFeedPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		final Resources resources = getResources();
		Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
		this.landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	// Root view size packed into a long: width in the high 32 bits, height in the low 32 bits.
	public final long getPreviewSize() {
		final View parent = getRootView();

		final int parentWidth = parent.getWidth();
		final int parentHeight = parent.getHeight();

		final int width;
		final int height;
		if (landscape) {
			width = parentWidth;
			height = parentHeight;
		} else {
			// In portrait the shorter side always becomes the width, so a 1920x1080 root yields
			// 1080x1920. In landscape the root size is used as is.
			if (parentWidth < parentHeight) {
				width = parentWidth;
				height = parentHeight;
			} else {
				width = parentHeight;
				height = parentWidth;
			}
		}

		// The height is masked so that sign extension cannot overwrite the width bits. Callers
		// unpack with >>> 32 and a plain int cast.
		return ((long) width << 32) | ((long) height & 0xffffffffL);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0) {
			throw new RuntimeException("Only one child supported!");
		}
		super.addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		final View child = getChildAt(0);
		if (child == null) {
			return;
		}

		long previewSize = getPreviewSize();
		final int width = (int) (previewSize >>> 32);
		final int height = (int) previewSize;

		child.layout(0, 0, width, height);

		final int viewWidth = getWidth();
		final int viewHeight = getHeight();

		float scaleX = viewWidth / (float) width;
		float scaleY = viewHeight / (float) height;

		// The smaller ratio keeps the whole child visible. For example, a 1080x1920 child in a
		// 540x600 view gives 0.5 and 0.3125, so the scale is 0.3125.
		float scale = scaleX < scaleY ? scaleX : scaleY;

		child.setScaleX(scale);
		child.setScaleY(scale);

		// Scaling uses the default centre pivot. The second term moves the scaled child's left
		// edge back to 0, and the first term centres it across the view. Vertically it is only
		// pulled up to the top edge.
		child.setTranslationX(((viewWidth - (width * scale)) / 2F) + ((width - (width * scale)) / -2F));
		child.setTranslationY((height - (height * scale)) / -2F);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final View child = getChildAt(0);
		if (child == null) {
			return;
		}

		long previewSize = getPreviewSize();
		final int width = (int) (previewSize >>> 32);
		final int height = (int) previewSize;

		measureChild(
				child,
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
		);
	}
}
