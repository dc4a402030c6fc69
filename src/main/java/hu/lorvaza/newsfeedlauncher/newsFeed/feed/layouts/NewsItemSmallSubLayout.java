/*
 * Lays out a news item as a vertical stack: the image at the top, the text view below it, and the
 * bottom text view pinned to the bottom edge. Measuring adds the three child heights and the
 * vertical padding. When the parent gives an exact height, the larger of that height and the
 * content height is used.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.feed.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public final class NewsItemSmallSubLayout extends NewsItemBaseLayout {

    public NewsItemSmallSubLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NewsItemSmallSubLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final View imageView = getImageView();
        final View bottomTextView = getBottomTextView();
        final View textView = getTextView();

        // Children are laid out in this view's own coordinates.
        right -= left;
        bottom -= top;
        left = 0;
        top = 0;

        // 1. IMAGE VIEW
        int viewTop = top + getPaddingTop();
        int viewBottom = bottom - getPaddingBottom();
        ViewGroup.LayoutParams viewLayoutParams = imageView.getLayoutParams();

        ViewGroup.MarginLayoutParams marginLayoutParams = viewLayoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) viewLayoutParams : null;
        int marginTop = marginLayoutParams != null ? marginLayoutParams.topMargin : 0;

        int imageTop = viewTop + marginTop;

        // The image spans the full width, ignoring horizontal padding; only its top margin shifts
        // it down.
        imageView.layout(left, imageTop, right, imageTop + imageView.getMeasuredHeight());

        // 2. TEXT VIEW
        int imageViewEnd = viewTop + measureChildHeight(imageView);

        viewLayoutParams = textView.getLayoutParams();
        marginLayoutParams = viewLayoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) viewLayoutParams : null;
        marginTop = marginLayoutParams != null ? marginLayoutParams.topMargin : 0;

        imageViewEnd += marginTop;
        textView.layout(left, imageViewEnd, right, imageViewEnd + textView.getMeasuredHeight());

        // 3. BOTTOM TEXT VIEW
        viewLayoutParams = bottomTextView.getLayoutParams();
        marginLayoutParams = viewLayoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) viewLayoutParams : null;
        int marginBottom = marginLayoutParams != null ? marginLayoutParams.bottomMargin : 0;

        // The bottom text is anchored to the content bottom and raised by its bottom margin.
        // Example: height 400, no padding, text 30 high, margin 6 gives 364 to 394.
        int textTop = viewBottom - bottomTextView.getMeasuredHeight();
        bottomTextView.layout(left, textTop - marginBottom, right, viewBottom - marginBottom);
    }

    @Override
    public void onMeasure(
            int widthMeasureSpec,
            int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int totalHeight = verticalPadding;

        measureChildren(
                getChildMeasureSpec(widthMeasureSpec, horizontalPadding, LayoutParams.MATCH_PARENT),
                getChildMeasureSpec(heightMeasureSpec, verticalPadding, LayoutParams.WRAP_CONTENT)
        );

        // The heights are summed because the three children are stacked without overlap.
        totalHeight += measureChildHeight(getTextView()) + measureChildHeight(getBottomTextView()) + measureChildHeight(getImageView());

        // Example: an exact spec of 300 with content 250 gives 300, while content 350 gives 350,
        // more than the spec.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
            totalHeight = desiredHeight > totalHeight ? desiredHeight : totalHeight;
        }

        setMeasuredDimension(getMeasuredWidth(), totalHeight);
    }
}
