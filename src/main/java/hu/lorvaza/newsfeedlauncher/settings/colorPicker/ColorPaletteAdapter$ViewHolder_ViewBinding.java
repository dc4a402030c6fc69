/*
 * Binds the two child views of a palette item into a ColorPaletteAdapter.ViewHolder, and unbind
 * clears them again. The holder's constructor runs this binding before it reads the panel's border
 * color.
 */
package hu.lorvaza.newsfeedlauncher.settings.colorPicker;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;

public final class ColorPaletteAdapter$ViewHolder_ViewBinding implements Unbinder {
	private ColorPaletteAdapter.ViewHolder target;

	public ColorPaletteAdapter$ViewHolder_ViewBinding(ColorPaletteAdapter.ViewHolder
													  target, View source) {
		this.target = target;

		// Throws if the layout lacks a view with this id or that view has another type, so a
		// layout change fails when the item is inflated.
		target.colorPanelView = Utils.findRequiredViewAsType(source, R.id.color_chooser_panel_view, "field 'colorPanelView'",
				ColorPanelView.class);
		target.imageView = Utils.findRequiredViewAsType(source, R.id.color_chooser_image_view, "field 'imageView'",
				ImageView.class);
	}

	@Override
	public void unbind() {
		ColorPaletteAdapter.ViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.colorPanelView = null;
		target.imageView = null;
	}
}
