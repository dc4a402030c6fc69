/*
 * Keeps the list's bottom padding in step with the bottom inset of the system bars. It takes out
 * the inset it added before and adds the new one, so the rest of the padding from the layout stays
 * as it was.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;

import hu.lorvaza.springrecyclerview.SpringRecyclerView;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public final class NewsFeedRecyclerView extends SpringRecyclerView {

    /**
     * The inset now included in the bottom padding; it starts at 0, so the first dispatch adds the
     * full inset.
     */
    public int bottomInset;

    public NewsFeedRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NewsFeedRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets);
        Insets systemWindowInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());

        final int systemWindowInsetBottom = systemWindowInsets.bottom;
        if (bottomInset != systemWindowInsetBottom) {
            int paddingBottom = getPaddingBottom();
            // Example: padding 16, old inset 0, new inset 48 gives 64; a later inset of 24 gives
            // 64 - 48 + 24 = 40.
            int bottomPadding = paddingBottom - bottomInset + systemWindowInsetBottom;
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomPadding);
            bottomInset = systemWindowInsetBottom;
        }

        // The insets are passed on unchanged, so children still receive them.
        return super.dispatchApplyWindowInsets(insets);
    }
}
