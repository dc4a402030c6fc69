package hu.lorvaza.newsfeedlauncher.usage.details;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose override of m always returns false.
 */
public final class UnScrollableLinearLayoutManager extends LinearLayoutManager {
	public UnScrollableLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public boolean m() {
		return false;
	}
}
