/*
 * Binds views of the apps grid layout to fields of an AppsGridFragment and routes clicks on four
 * views to the fragment's single onClick: the applications label and the Play Store, settings and
 * more buttons. The constructor looks up every view and fails if one is absent. unbind later
 * clears the fragment's fields and the listeners, and may be called only once.
 */
package hu.lorvaza.newsfeedlauncher.apps;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.AllAppsGrid;

public class AppsGridFragment_ViewBinding implements Unbinder {
	/**
	 * Kept so unbind can clear the fragment's fields; it is null after unbind, which marks the
	 * bindings as released.
	 */
	private AppsGridFragment target;
	private View applicationsTextView;
	private View playStoreButton;
	private View settingsButton;
	private View moreButton;

	public AppsGridFragment_ViewBinding(final AppsGridFragment target, View source) {
		this.target = target;

		target.grid = Utils.findRequiredViewAsType(source, R.id.list, "field 'grid'", AllAppsGrid.class);
		target.mGridAppBar = Utils.findRequiredViewAsType(source, R.id.icon_group, "field 'mGridAppBar'", ConstraintLayout.class);
		View view;
		// The description string only feeds the error thrown when the view is missing; the same
		// view is both stored on the fragment and given a click listener.
		view = Utils.findRequiredView(source, R.id.applications_text, "field 'appMenuText' and method 'onClick'");
		target.appMenuText = Utils.castView(view, R.id.applications_text, "field 'appMenuText'", TextView.class);
		applicationsTextView = view;
		// DebouncingOnClickListener drops clicks that arrive too soon after a previous one, so
		// rapid taps reach onClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.button_play_store, "method 'onClick'");
		playStoreButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.button_settings, "method 'onClick'");
		settingsButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.button_more, "method 'onClick'");
		moreButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	public void unbind() {
		AppsGridFragment target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;
		target.grid = null;
		target.mGridAppBar = null;
		target.appMenuText = null;
		this.applicationsTextView.setOnClickListener(null);
		this.applicationsTextView = null;
		this.playStoreButton.setOnClickListener(null);
		this.playStoreButton = null;
		this.settingsButton.setOnClickListener(null);
		this.settingsButton = null;
		this.moreButton.setOnClickListener(null);
		this.moreButton = null;
	}
}
