/*
 * Binds AppsGridFragment's grid, app bar and applications label to its layout, and routes clicks
 * from four views to the fragment's single onClick handler. The clickable views are kept in fields
 * only so unbind can remove their listeners before dropping them. unbind also clears the
 * fragment's view fields and may run only once.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;

public class AppsGridFragment_ViewBinding implements Unbinder {
	private AppsGridFragment target;

	private View viewApplicationsText;

	private View viewButtonPlayStore;

	private View viewButtonSettings;

	private View viewButtonMore;

	/**
	 * target is final because the click listeners capture it.
	 */
	public AppsGridFragment_ViewBinding(final AppsGridFragment target, View source) {
		this.target = target;

		target.grid = Utils.findRequiredViewAsType(source, R.id.list, "field 'grid'", AllAppsGrid.class);
		target.mGridAppBar = Utils.findRequiredViewAsType(source, R.id.icon_group, "field 'mGridAppBar'", ConstraintLayout.class);
		View view;
		// The applications text is both bound to a field and given a click handler, so one lookup
		// serves both.
		view = Utils.findRequiredView(source, R.id.applications_text, "field 'appMenuText' and method 'onClick'");
		target.appMenuText = Utils.castView(view, R.id.applications_text, "field 'appMenuText'", TextView.class);
		viewApplicationsText = view;
		// All four listeners call the same onClick, which must tell the views apart by v.
		// DebouncingOnClickListener ignores a click that arrives right after another one.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.button_play_store, "method 'onClick'");
		viewButtonPlayStore = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.button_settings, "method 'onClick'");
		viewButtonSettings = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.button_more, "method 'onClick'");
		viewButtonMore = view;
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
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.grid = null;
		target.mGridAppBar = null;
		target.appMenuText = null;

		// Removing the listeners stops the views from keeping the fragment reachable after unbind.
		viewApplicationsText.setOnClickListener(null);
		viewApplicationsText = null;
		viewButtonPlayStore.setOnClickListener(null);
		viewButtonPlayStore = null;
		viewButtonSettings.setOnClickListener(null);
		viewButtonSettings = null;
		viewButtonMore.setOnClickListener(null);
		viewButtonMore = null;
	}
}
