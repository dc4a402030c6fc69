/*
 * Shows a one-line, all-caps marquee caption with two small square icons drawn by hand: a feed
 * icon on the start side and an optional provider icon on the end side. The view is its own Glide
 * Target, so the feed icon arrives through Glide and every load callback ends in setFeedDrawable;
 * the provider icon is set directly. layout computes the icon positions from the measured size and
 * the cached rtl flag, and onScrollChanged shifts them by the marquee scroll. draw paints them
 * over the text after the normal drawing, and the text padding keeps the icons clear of the text.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import hu.lorvaza.fonts.FontCompatTextView;
import hu.lorvaza.newsfeedlauncher.R;

import android.os.Build;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import kotlin.jvm.internal.Intrinsics;

public final class NewsBottomTextView extends FontCompatTextView implements Target<Drawable> {
	public final int drawableSize;
	public final int drawablePadding;
	public final int paddingStart;
	public boolean rtl;
	public float feedDrawableY;
	public float feedDrawableX;
	public float providerDrawableX;
	public Drawable providerDrawable;
	public Drawable feedDrawable;
	public Request request;

	public NewsBottomTextView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, android.R.attr.textViewStyle);
	}

	public NewsBottomTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);

		final Resources resources = context.getResources();

		drawableSize = resources.getDimensionPixelSize(R.dimen.newsfeed_bottom_drawable_size);
		drawablePadding = resources.getDimensionPixelSize(R.dimen.newsfeed_bottom_drawable_padding);

		// Start padding reserves room for the feed icon plus its gaps: two paddings before it and
		// one after. For example, padding 8 and size 24 give 8*3+24 = 48 px.
		paddingStart = drawablePadding * 3 + drawableSize;

		final int sectionVerticalPadding = resources.getDimensionPixelSize(R.dimen.newsfeed_bottom_section_vertical_padding);
		// End padding starts at two paddings, which fits a layout with no provider icon;
		// setProviderDrawable widens it.
		setPaddingRelative(paddingStart, sectionVerticalPadding, (drawablePadding * 2), sectionVerticalPadding);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setSingleLine();
		setAllCaps(true);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.newsfeed_bottom_section_text_size));
		// setEmojiCompatEnabled(true) needs appcompat 1.4 (emoji2); appcompat 1.3.1 has no such switch.
		setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		setMaxLines(2);
	}

	private void setFeedDrawable(Drawable drawable) {
		// Skips the redraw when no icon was shown and none is given.
		if ((feedDrawable == null) && (drawable == null)) return;
		final int size = drawableSize;
		if (drawable != null) {
			// Bounds are a size-by-size square at the origin; draw translates the canvas to place
			// it.
			drawable.setBounds(0, 0, size, size);
		}
		feedDrawable = drawable;
		invalidate();
	}

	public void applyFeedDrawable(Drawable drawable, Transition<? super Drawable> transition) {
		setFeedDrawable(drawable);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void getSize(SizeReadyCallback cb) {
		final int size = drawableSize;
		// Asks Glide to load the feed icon at exactly the icon size in both dimensions.
		cb.onSizeReady(size, size);
	}

	@Override
	public void removeCallback(SizeReadyCallback cb) {

	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Both icons share the vertical offset feedDrawableY; each has its own horizontal one.
		final float top = this.feedDrawableY;
		final Drawable feedDrawable = this.feedDrawable;
		if (feedDrawable != null) {
			final float x = this.feedDrawableX;

			// Translating back afterwards restores the canvas, so the provider icon is placed from
			// the same origin.
			canvas.translate(x, top);
			feedDrawable.draw(canvas);
			canvas.translate(-x, -top);
		}

		final Drawable providerDrawable = this.providerDrawable;
		if (providerDrawable != null) {
			final float x = this.providerDrawableX;
			final float size = drawableSize;
			final float right = x + size;
			final float bottom = top + size;

			// Skip drawing when the provider icon lies outside the clip area.
			boolean omit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
					? canvas.quickReject(x, top, right, bottom)
					: canvas.quickReject(x, top, right, bottom, Canvas.EdgeType.BW);

			if (!omit) {
				canvas.translate(x, top);
				providerDrawable.draw(canvas);
				canvas.translate(-x, -top);
			}
		}
	}

	@Override
	public void onLoadFailed(Drawable drawable) {
		setFeedDrawable(drawable);
	}

	@Override
	public void onStop() {

	}

	public final Drawable getProviderDrawable() {
		return providerDrawable;
	}

	@Override
	public Request getRequest() {
		return request;
	}

	@Override
	public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
		applyFeedDrawable(resource, transition);
	}

	@Override
	public void onLoadCleared(Drawable drawable) {
		setFeedDrawable(drawable);
	}

	@Override
	public void onLoadStarted(Drawable drawable) {
		setFeedDrawable(drawable);
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);

		final boolean isRtl = rtl;
		final int width = getMeasuredWidth();
		final int size = drawableSize;

		// Centres the icons vertically; for example, height 40 and size 24 give an offset of 8.
		this.feedDrawableY = ((getMeasuredHeight() - size) / 2.0f);

		final int padding = drawablePadding * 2;

		// With width 300, size 24 and padding 8 (doubled to 16) and no scroll, RTL puts the feed
		// icon at 260 and the provider icon at 16, while LTR puts the feed icon at 16 and the
		// provider icon at 260. The RTL branch adds scrollX because the view draws its content in
		// scrolled coordinates.
		if (isRtl) {
			final int scrollX = getScrollX();
			feedDrawableX = (scrollX - size + width - padding);
			providerDrawableX = (scrollX + padding);
		} else {
			feedDrawableX = (padding);
			providerDrawableX = (width - size - padding);
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onRtlPropertiesChanged(int layoutDirection) {
		super.onRtlPropertiesChanged(layoutDirection);
		final boolean useRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		setRtl(useRtl);
	}

	private void setRtl(final boolean rtl) {
		if (this.rtl != rtl) {
			this.rtl = rtl;
			// A new direction changes which side each icon sits on, so layout must recompute the
			// positions.
			requestLayout();
		}
	}

	// Keeps the drawables in place while the marquee text scrolls.
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		feedDrawableX += l - oldl;
		providerDrawableX += l - oldl;
	}

	public final void setProviderDrawable(Drawable drawable) {
		if ((providerDrawable == null) && (drawable == null)) return;

		final int size = drawableSize;

		if (drawable != null) {
			drawable.setBounds(0, 0, size, size);
		}

		providerDrawable = drawable;

		// With a provider icon, the end padding matches the start padding and reserves the same
		// icon-plus-gaps space at the end; without one it falls back to two paddings.
		final int paddingEnd = drawable == null ? (drawablePadding * 2) : paddingStart;
		setPaddingRelative(getPaddingStart(), getPaddingTop(), paddingEnd, getPaddingBottom());

		invalidate();
	}

	@Override
	public void setRequest(Request request) {
		this.request = request;
	}

	@Override
	public boolean verifyDrawable(Drawable drawable) {

		// Claiming both icons lets their own invalidation requests, such as animation frames,
		// redraw this view.
		return Intrinsics.areEqual(feedDrawable, drawable) || Intrinsics.areEqual(providerDrawable, drawable) || super.verifyDrawable(drawable);
	}
}
