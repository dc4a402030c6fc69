/*
 * Fills the grid, progress indicator and back button fields of an ImageBrowserActivity from its
 * inflated layout, and unbind sets them back to null.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.loader.AVLoadingIndicatorView;

public class ImageBrowserActivity_ViewBinding implements Unbinder {
	private ImageBrowserActivity target;

	public ImageBrowserActivity_ViewBinding(ImageBrowserActivity target, View source) {
		this.target = target;

		// Each lookup throws when the id is absent or the view has another type, so a mismatch
		// with the layout fails at once.
		target.grid = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'grid'",
				GridView.class);
		target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.progressIndicator, "field 'progressIndicator'",
				AVLoadingIndicatorView.class);
		target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'",
				ImageView.class);
	}

	@Override
	public void unbind() {
		ImageBrowserActivity target = this.target;
		// Unbinding twice throws, because the first call already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.grid = null;
		target.progressIndicator = null;
		target.backButton = null;
	}
}
