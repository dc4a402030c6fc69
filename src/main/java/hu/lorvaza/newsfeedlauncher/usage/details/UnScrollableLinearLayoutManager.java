/*
 * Lays out RecyclerView items like LinearLayoutManager but reports that vertical scrolling is
 * impossible, so the list never scrolls vertically itself.
 */
package hu.lorvaza.newsfeedlauncher.usage.details;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose override of canScrollVertically always returns false.
 */
public final class UnScrollableLinearLayoutManager extends LinearLayoutManager {
	public UnScrollableLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
