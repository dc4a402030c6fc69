/*
 * Binds an ImageBrowserActivity's layout views to its fields and wires a click listener on the
 * back button, then undoes both in unbind. The constructor runs with the inflated root as source.
 * After that, unbind may run only once: it nulls target first, so a second call throws.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers.browser;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.f.a.b.q;

import butterknife.Unbinder;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.loader.AVLoadingIndicatorView;

public class ImageBrowserActivity_ViewBinding implements Unbinder {
	private ImageBrowserActivity target;

	private View backButtonView;

	public ImageBrowserActivity_ViewBinding(final ImageBrowserActivity target, View source) {
		this.target = target;

		View view;
		// Each required lookup throws, with the quoted description in its message, if the id is
		// missing from source or the view has another type. So the layout must provide all five
		// ids.
		target.grid = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.container, "field 'grid'", RecyclerView.class);
		target.motionLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.actionbar_motion_layout, "field 'motionLayout'", q.class);
		target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.actionBarTitle, "field 'title'", TextView.class);
		target.titleSmall = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.actionBarTitleSmall, "field 'titleSmall'", TextView.class);
		target.progressIndicator = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressIndicator, "field 'progressIndicator'", AVLoadingIndicatorView.class);
		view = butterknife.internal.Utils.findRequiredView(source, R.id.backButton, "method 'onBackButtonPressed'");
		// The button view is kept on the binding rather than the activity, so unbind can still
		// reach it to detach the listener.
		backButtonView = view;
		view.setOnClickListener(new BackButtonClickListener(this, target));
	}

	@Override
	public void unbind() {
		ImageBrowserActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing target before anything else makes every later call fail the null check above.
		this.target = null;

		target.grid = null;
		target.motionLayout = null;
		target.title = null;
		target.titleSmall = null;
		target.progressIndicator = null;

		// The listener was built with this binding and the activity, so detaching it stops the
		// view from holding on to them.
		backButtonView.setOnClickListener(null);
		backButtonView = null;
	}
}
