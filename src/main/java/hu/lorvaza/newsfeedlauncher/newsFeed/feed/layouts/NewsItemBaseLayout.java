/*
 * Base class for the news item layouts. After inflation it looks up the three child views by id
 * for subclasses, whose own measure and layout code places them. It also makes sure every child
 * carries margin layout params, so measureChildHeight can add the margins. The getters return null
 * until inflation finishes, or when a child id is absent.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.feed.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import hu.lorvaza.newsfeedlauncher.R;

/**
 * Base of the news item layouts: holds the picture (R.id.imageView), the title (R.id.textView)
 * and the source line (R.id.bottom_section), which the subclasses measure and place.
 */
public abstract class NewsItemBaseLayout extends ViewGroup {
    private View imageView;
    private View textView;
    private View bottomTextView;

    public NewsItemBaseLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.imageView);
        textView = findViewById(R.id.textView);
        bottomTextView = findViewById(R.id.bottom_section);
    }

    public final View getImageView() {
        return imageView;
    }

    public final View getTextView() {
        return textView;
    }

    public final View getBottomTextView() {
        return bottomTextView;
    }

    /**
     * The child's measured height plus its vertical margins.
     */
    protected final int measureChildHeight(View child) {
        final ViewGroup.LayoutParams params = child.getLayoutParams();
        int height = child.getMeasuredHeight();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            // A child measured at 120 px with margins of 8 and 4 counts as 132.
            height += margins.topMargin + margins.bottomMargin;
        }
        return height;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes ViewGroup convert them through generateLayoutParams(p),
        // which keeps width and height and starts with zero margins.
        return p instanceof ViewGroup.MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the width and wrap their height.
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }
}
