/*
 * A page indicator that can hide the pager's first page, its last page, or both. hiddenPageOffset
 * counts the hidden pages and getPageCount subtracts it from the adapter count. Positions
 * exchanged with the ViewPager are shifted by one when the first page is hidden and clamped to the
 * last shown indicator. Moves that succeed and indicator clicks also play haptic feedback, and the
 * background color comes from the color scheme.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hu.lorvaza.newsfeedlauncher.theme.ColorScheme;
import hu.lorvaza.newsfeedlauncher.theme.ColorSchemeListener;
import hu.lorvaza.newsfeedlauncher.theme.ColorSchemeProvider;
import hu.lorvaza.newsfeedlauncher.utils.HapticUtils;
import hu.lorvaza.pageindicator.PageIndicatorView;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LauncherPageIndicatorView extends PageIndicatorView implements ColorSchemeListener {

    public LauncherPageIndicatorView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // The color is set first; background alpha is then capped at 128.
        this.onColorSchemeChanged(ColorSchemeProvider.getColorScheme(context));
        this.setBackgroundMaxAlpha(128);
    }

    public LauncherPageIndicatorView(Context context, AttributeSet attributeSet) {
        // Mask 12 sets both defStyleAttr and defStyleRes to 0.
        this(context, attributeSet, 0, 0, 12, null);
    }

    /**
     * Recomputed only by the two setters. Writing the public flags directly leaves it stale.
     */
    public int hiddenPageOffset;
    public boolean doNotDisplayLast;
    public boolean doNotDisplayFirst;

    public LauncherPageIndicatorView(Context context, AttributeSet attributeSet, final int defStyleAttr, final int defStyleRes, final int mask, final DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
    }

    // Number of adapter pages that get no indicator
    public final void updateHiddenPageOffset() {
        int hiddenPageOffset = 0;
        if (this.doNotDisplayFirst) {
            hiddenPageOffset = 1;
        }
        // Gives 0, 1 or 2. For example, with both flags set it gives 2.
        this.hiddenPageOffset = ((this.doNotDisplayLast) ? (hiddenPageOffset + 1) : hiddenPageOffset);
    }

    @Override
    public boolean moveToNextPage() {
        boolean moved;
        if (moved = super.moveToNextPage()) {
            // Feedback plays only when the page actually changed.
            HapticUtils.performFeedback(this);
        }
        return moved;
    }

    @Override
    public boolean moveToPreviousPage() {
        boolean moved;
        if (moved = super.moveToPreviousPage()) {
            HapticUtils.performFeedback(this);
        }
        return moved;
    }

    @Override
    public void onIndicatorClick() {
        super.onIndicatorClick();
        HapticUtils.performFeedback(this);
    }

    @Override
    public void onPageScrolled(int position, final float positionOffset, final int positionOffsetPixels) {
        int shownPosition = position;
        if (this.doNotDisplayFirst) {
            --shownPosition;
        }
        // For example, with the first page hidden, pager position 3 maps to indicator 2. A
        // position at or past the count, such as a hidden last page, is not forwarded.
        if (shownPosition < this.getPageCount()) {
            super.onPageScrolled(shownPosition, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (this.doNotDisplayFirst) {
            --position;
        }
        int selected;
        int pageCount = (this.getPageCount() - 1);
        // For example, with 5 adapter pages and both ends hidden, the count is 3. Selecting pager
        // page 4 gives 3, which is clamped to 2.
        if (position >= pageCount) {
            selected = pageCount;
        } else {
            selected = position;
        }
        super.onPageSelected(selected);
    }

    @Override
    public void onColorSchemeChanged(final ColorScheme colorScheme) {
        this.setBackgroundColor(colorScheme.pageIndicatorBackgroundColor);
        this.invalidate();
    }

    @Override
    public int getCurrentItem() {
        final ViewPager viewPagerInternal = this.getViewPagerInternal();
        if (viewPagerInternal == null) {
            return 0;
        }
        int currentItem = viewPagerInternal.getCurrentItem();
        if (this.doNotDisplayFirst) {
            currentItem--;
        }
        final int lastPage = this.getPageCount() - 1;
        // Clamps a hidden last page onto the last shown indicator.
        return currentItem >= lastPage ? lastPage : currentItem;
    }

    public final boolean getDoNotDisplayFirst() {
        return this.doNotDisplayFirst;
    }

    public final boolean getDoNotDisplayLast() {
        return this.doNotDisplayLast;
    }

    @Override
    public int getPageCount() {
        final ViewPager viewPagerInternal = this.getViewPagerInternal();
        int count;
        if (viewPagerInternal != null) {
            final PagerAdapter adapter = viewPagerInternal.getAdapter();
            if (adapter != null) {
                count = adapter.getCount() - this.hiddenPageOffset;
                // Never negative, even if more pages are hidden than the adapter holds.
                if (count < 0) {
                    count = 0;
                }
            } else {
                count = 0;
            }
        } else {
            count = 0;
        }
        return count;
    }

    @Override
    public void setCurrentItem(final int item) {
        final ViewPager viewPagerInternal = this.getViewPagerInternal();
        if (viewPagerInternal != null) {
            // Adds one only when the first page is hidden.
            viewPagerInternal.setCurrentItem(this.doNotDisplayFirst ? item + 1 : item);
        }
    }

    public final void setDoNotDisplayFirst(final boolean doNotDisplayFirst) {
        // Recomputes the offset right away so the count and mappings use the new flag.
        this.doNotDisplayFirst = doNotDisplayFirst;
        this.updateHiddenPageOffset();
    }

    public final void setDoNotDisplayLast(final boolean doNotDisplayLast) {
        this.doNotDisplayLast = doNotDisplayLast;
        this.updateHiddenPageOffset();
    }

}
