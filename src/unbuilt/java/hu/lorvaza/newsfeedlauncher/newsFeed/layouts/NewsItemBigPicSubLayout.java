/*
 * Sizes and places three children (an image, a text and a bottom text) so the two texts sit at the
 * bottom of the card, over the lower part of the image. onMeasure makes the card as tall as the
 * taller of the image and the two stacked texts. onLayout pins the image to the top and stacks the
 * texts upward from the bottom edge.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import sublayout.SubLayoutBase;

public final class NewsItemBigPicSubLayout extends SubLayoutBase {
	public NewsItemBigPicSubLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsItemBigPicSubLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		// super.onMeasure supplies the measured width, which is kept; the height it sets is
		// replaced below.
		super.onMeasure(widthSpec, heightSpec);

		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();
		measureChildren(
				getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), ViewGroup.LayoutParams.MATCH_PARENT),
				getChildMeasureSpec(heightSpec, paddingTop + paddingBottom, ViewGroup.LayoutParams.WRAP_CONTENT)
		);

		// Example: a text of 40 plus a bottom text of 20 gives 60. With an image of 100 the
		// content height is 100, and padding of 8 on each side makes 116.
		int childHeight = getChildHeight(getTextView()) + getChildHeight(getBottomTextView());
		final int imageViewChildHeight = getChildHeight(getImageView());

		if (childHeight <= imageViewChildHeight) {
			childHeight = imageViewChildHeight;
		}

		childHeight += paddingTop + paddingBottom;
		setMeasuredDimension(getMeasuredWidth(), childHeight);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final View bottomTextView = getBottomTextView();
		final View imageView = getImageView();
		final View textView = getTextView();

		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();

		// Converts the parent-relative bounds to local coordinates starting at 0. Horizontal
		// padding is not applied, so children span the full width.
		right -= left;
		bottom -= top;
		left = 0;
		top = 0;

		top += paddingTop;
		bottom -= paddingBottom;
		final int contentBottom = bottom;

		// image
		final ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
		final ViewGroup.MarginLayoutParams imageViewMarginLayoutParams = (imageViewLayoutParams instanceof ViewGroup.MarginLayoutParams)
				? (ViewGroup.MarginLayoutParams) imageViewLayoutParams
				: null;

		final int imageTopMargin = (imageViewMarginLayoutParams != null) ? imageViewMarginLayoutParams.topMargin : 0;
		top += imageTopMargin;
		imageView.layout(left, top, right, top + imageView.getMeasuredHeight());

		// bottomTextView
		bottom -= bottomTextView.getMeasuredHeight();
		final ViewGroup.LayoutParams bottomTextViewLayoutParams = bottomTextView.getLayoutParams();
		final ViewGroup.MarginLayoutParams bottomTextViewMarginLayoutParams = (bottomTextViewLayoutParams instanceof ViewGroup.MarginLayoutParams)
				? (ViewGroup.MarginLayoutParams) bottomTextViewLayoutParams
				: null;
		final int bottomTextViewBottomMargin = (bottomTextViewMarginLayoutParams != null) ? bottomTextViewMarginLayoutParams.bottomMargin : 0;
		// Together with the height subtracted above, this moves bottom up past the bottom text and
		// its margin, and the text ends above that point.
		bottom -= bottomTextViewBottomMargin;

		// text
		final int leftOffset = right - left;
		final int textViewWidth = textView.getLayoutParams().width;
		// A positive layout width is used as given; MATCH_PARENT and WRAP_CONTENT are negative, so
		// they take the full width.
		final int textWidth = textViewWidth > 0 ? textViewWidth : leftOffset;
		final ViewGroup.LayoutParams textLayoutParams = textView.getLayoutParams();
		final ViewGroup.MarginLayoutParams textLayoutMarginLayoutParams = (textLayoutParams instanceof ViewGroup.MarginLayoutParams)
				? (ViewGroup.MarginLayoutParams) textLayoutParams
				: null;
		final int textBottomMargin = (textLayoutMarginLayoutParams != null) ? textLayoutMarginLayoutParams.bottomMargin : 0;
		// Example: a height of 116, bottom padding of 8 and a 20-high bottom text with a margin of
		// 4 put the bottom text at 84 to 108 and a 40-high text at 44 to 84.
		final int textTop = bottom - textView.getMeasuredHeight() - textBottomMargin;
		textView.layout(left, textTop, left + textWidth, bottom - textBottomMargin);

		// bottomTextView
		final int bottomTextWidth = bottomTextView.getLayoutParams().width;
		final int bottomTextWidthGoal = (bottomTextWidth > 0) ? bottomTextWidth : leftOffset;
		// The bottom text reaches down to the padded bottom, so its bottom margin is included in
		// its own bounds.
		bottomTextView.layout(left, bottom, left + bottomTextWidthGoal, contentBottom);
	}
}
