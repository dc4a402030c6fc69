/*
 * Stacks an image with a text below it at the top of the card, and pins a bottom text to the
 * bottom edge. onMeasure adds the three child heights to the vertical padding. onLayout places the
 * image and text downward from the top padding and the bottom text upward from the bottom padding,
 * so any extra height falls between the text and the bottom text.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import sublayout.SubLayoutBase;

public final class NewsItemSmallSubLayout extends SubLayoutBase {

	public NewsItemSmallSubLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsItemSmallSubLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();
		final int totalHeight = paddingTop + paddingBottom;

		this.measureChildren(
				getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), ViewGroup.LayoutParams.MATCH_PARENT),
				getChildMeasureSpec(heightMeasureSpec, totalHeight, ViewGroup.LayoutParams.WRAP_CONTENT)
		);

		// Example: a text of 40, a bottom text of 20, an image of 100 and padding of 16 give 176.
		// An EXACTLY spec of 200 yields 200, while EXACTLY 150 or any AT_MOST spec yields 176.
		int childHeight = getChildHeight(getTextView()) + getChildHeight(getBottomTextView()) + getChildHeight(getImageView());
		final int goalHeight = childHeight + totalHeight;
		final int specSize = View.MeasureSpec.getSize(heightMeasureSpec);

		if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY && specSize > goalHeight) {
			childHeight = specSize;
		} else {
			childHeight = goalHeight;
		}


		this.setMeasuredDimension(getMeasuredWidth(), childHeight);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final View imageView = getImageView();
		final View bottomTextView = getBottomTextView();
		final View textView = getTextView();

		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();

		// Local coordinates start at 0. Horizontal padding is not applied, so children span the
		// full width.
		right -= left;
		bottom -= top;
		left = 0;
		top = 0;

		top += paddingTop;
		bottom -= paddingBottom;

		// image view
		final ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
		final ViewGroup.MarginLayoutParams imageViewMarginLayoutParams = (imageViewLayoutParams instanceof ViewGroup.MarginLayoutParams)
				? (ViewGroup.MarginLayoutParams) imageViewLayoutParams
				: null;
		final int imageTopMargin = (imageViewMarginLayoutParams != null) ? imageViewMarginLayoutParams.topMargin : 0;
		final int imageTop = top + imageTopMargin;

		// The image's top margin offsets only the image itself. The next step moves top down by
		// the image height as getChildHeight reports it, then adds the text's top margin.
		imageView.layout(left, imageTop, right, imageTop + imageView.getMeasuredHeight());

		// text view BELOW image
		top += getChildHeight(imageView);

		final ViewGroup.LayoutParams textLayoutParams = textView.getLayoutParams();
		final ViewGroup.MarginLayoutParams textLayoutMarginLayoutParams = (textLayoutParams instanceof ViewGroup.MarginLayoutParams)
				? (ViewGroup.MarginLayoutParams) textLayoutParams
				: null;
		final int textTopMargin = (textLayoutMarginLayoutParams != null) ? textLayoutMarginLayoutParams.topMargin : 0;
		top += textTopMargin;

		textView.layout(left, top, right, top + textView.getMeasuredHeight());

		// bottomTextView
		final ViewGroup.LayoutParams bottomTextViewLayoutParams = bottomTextView.getLayoutParams();
		final ViewGroup.MarginLayoutParams bottomTextViewMarginLayoutParams = (bottomTextViewLayoutParams instanceof ViewGroup.MarginLayoutParams)
				? (ViewGroup.MarginLayoutParams) bottomTextViewLayoutParams
				: null;
		final int bottomTextViewBottomMargin = (bottomTextViewMarginLayoutParams != null) ? bottomTextViewMarginLayoutParams.bottomMargin : 0;
		// The bottom text is anchored to the padded bottom minus its own bottom margin, no matter
		// where the text above it ends.
		bottom -= bottomTextViewBottomMargin;

		bottomTextView.layout(left, bottom - bottomTextView.getMeasuredHeight(), right, bottom);
	}
}
