/*
 * Page dots for a folder's paged app grid. setFolderAppGridLayout binds one grid at a time and
 * subscribes to its page changes. The listener callbacks forward count, scroll and selection
 * updates to the base indicator, which reads the current page and the page count back from the
 * grid.
 */
package hu.lorvaza.newsfeedlauncher.folder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import unnamed.BasePageIndicator;

public final class FolderPageIndicator extends BasePageIndicator
		implements PagedAppGridLayout.PageChangeListener {
	public PagedAppGridLayout grid;

	public FolderPageIndicator(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0, 0);
	}

	@Override
	public void onPageCountChanged() {
		updatePageCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		setScrollPosition(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		setSelectedPage(position);
	}

	@Override
	public int getCurrentItem() {
		final PagedAppGridLayout grid = this.grid;
		// Without a bound grid, the indicator reports page 0 and zero pages.
		return grid != null ? grid.getCurrentPage() : 0;
	}

	@Override
	public int getPageCount() {
		final PagedAppGridLayout grid = this.grid;
		return grid != null ? grid.getPageCount() : 0;
	}

	@Override
	public void registerPager() {
	}

	@SuppressLint("ClickableViewAccessibility")
	public final void setFolderAppGridLayout(PagedAppGridLayout newGrid) {
		// Unsubscribing from the old grid first keeps it from driving this indicator after the
		// switch; a null argument leaves the indicator with no grid.
		detachGrid();

		if (newGrid == null) {
			return;
		}

		grid = newGrid;
		newGrid.addPageChangeListener(this);
		setDynamicCount(FolderGridConfig.dynamicPageCount);
		updatePageCount();
	}

	@Override
	public void unregisterPager() {
	}

	// Stops listening to the currently bound grid, if any.
	public final void detachGrid() {
		final PagedAppGridLayout oldGrid = this.grid;
		if (oldGrid != null) {
			oldGrid.removePageChangeListener(this);
		}
		this.grid = null;
	}

	public FolderPageIndicator(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
		super(context, attributeSet, defStyleAttr, defStyleRes);
	}
}
