/*
 * Binds an ImageSetterActivity's views from a source view by resource id: the image view and two
 * buttons are stored into the activity's fields, and clicks on either button go to the activity's
 * single onClick. The button views are kept here so that unbind can detach their listeners later.
 * Unbind works once per binding.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;

public class ImageSetterActivity_ViewBinding implements Unbinder {
	private ImageSetterActivity target;

	private View setButtonView;
	private View backButtonView;

	public ImageSetterActivity_ViewBinding(final ImageSetterActivity target, View source) {
		this.target = target;

		// The required lookups throw if the id is missing or the view has another type.
		target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
		View setButtonView =  Utils.findRequiredView(source, R.id.set_wallpaper, "field 'setButton' and method 'onClick'");
		target.setButton = Utils.castView(setButtonView, R.id.set_wallpaper, "field 'setButton'", Button.class);
		this.setButtonView = setButtonView;
		// A debouncing listener drops taps that arrive in quick succession, so rapid repeats yield
		// one onClick.
		setButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick(view);
			}
		});
		View backButtonView = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onClick'");
		target.backButton = Utils.castView(backButtonView, R.id.backButton, "field 'backButton'", ImageView.class);
		this.backButtonView = backButtonView;
		// Both buttons share one handler, which receives the clicked view so it can tell them
		// apart.
		backButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick(view);
			}
		});
	}

	@Override
	public void unbind() {
		ImageSetterActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Nulling target first makes a second unbind hit the exception above.
		this.target = null;

		target.imageView = null;
		target.setButton = null;
		target.backButton = null;

		// Removing the listeners stops the anonymous listeners from keeping the activity reachable
		// through the views.
		this.setButtonView.setOnClickListener(null);
		this.setButtonView = null;
		this.backButtonView.setOnClickListener(null);
		this.backButtonView = null;
	}
}
