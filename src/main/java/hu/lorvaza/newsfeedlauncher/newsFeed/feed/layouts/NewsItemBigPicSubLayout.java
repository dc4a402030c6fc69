/*
 * Lays out a news item in which the image sits at the top and both texts are pinned to the bottom,
 * so the texts overlap the image. The text view sits directly above the bottom text view.
 * Measuring gives the item the taller of the image and the two texts together, plus vertical
 * padding.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.feed.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public final class NewsItemBigPicSubLayout extends NewsItemBaseLayout {

    public NewsItemBigPicSubLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NewsItemBigPicSubLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final View bottomTextView = getBottomTextView();
        final View imageView = getImageView();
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

        viewTop += marginTop;

        // The image spans the full width, ignoring horizontal padding and margins; only its top
        // margin moves it.
        imageView.layout(left, viewTop, right, viewTop + imageView.getMeasuredHeight());

        // 2. BOTTOM TEXT VIEW
        int textViewEnd = viewBottom - bottomTextView.getMeasuredHeight();
        viewLayoutParams = bottomTextView.getLayoutParams();
        marginLayoutParams = viewLayoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) viewLayoutParams : null;
        int marginBottom = marginLayoutParams != null ? marginLayoutParams.bottomMargin : 0;
        textViewEnd -= marginBottom;

        final int width = right - left;
        // A positive layout width is used as a fixed width; MATCH_PARENT, WRAP_CONTENT or 0 fall
        // back to the full width.
        int maxWidth = textView.getLayoutParams().width;
        if (maxWidth <= 0) {
            maxWidth = width;
        }

        // 3. TEXT VIEW
        viewLayoutParams = textView.getLayoutParams();
        marginLayoutParams = viewLayoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) viewLayoutParams : null;
        marginBottom = marginLayoutParams != null ? marginLayoutParams.bottomMargin : 0;

        // Example: height 300, no padding, bottom text 40 high with margin 8 gives textViewEnd
        // 252. A text 60 high with margin 4 then occupies 188 to 248.
        textView.layout(left, textViewEnd - textView.getMeasuredHeight() - marginBottom, left + maxWidth, textViewEnd - marginBottom);

        // 4. BOTTOM TEXT VIEW
        maxWidth = bottomTextView.getLayoutParams().width;
        if (maxWidth <= 0) {
            maxWidth = width;
        }

        // It runs from textViewEnd down to the content bottom, so its box also covers its bottom
        // margin, 252 to 300 in the example above.
        bottomTextView.layout(left, textViewEnd, left + maxWidth, viewBottom);
    }

    @Override
    public void onMeasure(
            int widthMeasureSpec,
            int heightMeasureSpec) {
        // super.onMeasure only supplies the measured width, which is kept; the height is replaced
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int totalHeight = verticalPadding;

        // Children get this view's width minus padding and a wrap-content height.
        measureChildren(
                getChildMeasureSpec(widthMeasureSpec, horizontalPadding, LayoutParams.MATCH_PARENT),
                getChildMeasureSpec(heightMeasureSpec, verticalPadding, LayoutParams.WRAP_CONTENT)
        );

        final int textHeight = measureChildHeight(getTextView()) + measureChildHeight(getBottomTextView());
        final int imageHeight = measureChildHeight(getImageView());

        // The larger of the two is taken because the texts overlay the image. Example: image 200
        // and texts 60 + 40 = 100 give 200 plus padding.
        int sumHeight = imageHeight >= textHeight ? imageHeight : textHeight;
        totalHeight += sumHeight;

        // The computed height is set whatever the mode of the height spec.
        setMeasuredDimension(getMeasuredWidth(), totalHeight);

    }
}
