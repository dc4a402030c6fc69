/*
 * Binds an ImageSetterActivity's pager, four clickable controls, bottom container and progress bar
 * to its fields, and attaches one listener to each control. unbind reverses this. It nulls the
 * activity's fields, then detaches the listeners through views kept on the binding, since the
 * activity no longer holds them. The binding expects a single unbind after construction; a second
 * call throws because target is already null.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers.imageSetter;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperRecyclerView;

public class ImageSetterActivity_ViewBinding implements Unbinder {
	private ImageSetterActivity target;

	private View setButtonView;

	private View deleteButtonView;

	private View shareButtonView;

	private View backButtonView;

	public ImageSetterActivity_ViewBinding(final ImageSetterActivity target, View source) {
		this.target = target;

		View view;
		target.imagePager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imagePager, "field 'imagePager'", WallpaperRecyclerView.class);
		view = butterknife.internal.Utils.findRequiredView(source, R.id.set_wallpaper, "field 'setButton' and method 'onClick'");
		// castView re-checks the view found just above against the field's type, so one lookup
		// serves both the field and the listener. A mismatched type throws with the field
		// description.
		target.setButton = butterknife.internal.Utils.castView(view, R.id.set_wallpaper, "field 'setButton'", AppCompatImageButton.class);
		setButtonView = view;
		// Each listener receives both this binding and the activity, and it is created once per
		// control when the binding is built.
		view.setOnClickListener(new SetWallpaperClickListener(this, target));
		view = butterknife.internal.Utils.findRequiredView(source, R.id.delete, "field 'deleteButton' and method 'onDeleteClick'");
		target.deleteButton = butterknife.internal.Utils.castView(view, R.id.delete, "field 'deleteButton'", AppCompatImageButton.class);
		deleteButtonView = view;
		view.setOnClickListener(new DeleteClickListener(this, target));
		view = butterknife.internal.Utils.findRequiredView(source, R.id.share, "field 'shareButton' and method 'onShareClick'");
		target.shareButton = butterknife.internal.Utils.castView(view, R.id.share, "field 'shareButton'", AppCompatImageButton.class);
		shareButtonView = view;
		view.setOnClickListener(new ShareClickListener(this, target));
		view = butterknife.internal.Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onClick'");
		// The back control is an image view, not an image button, but it is found, cast and given
		// a listener in the same way as the three buttons.
		target.backButton = butterknife.internal.Utils.castView(view, R.id.backButton, "field 'backButton'", AppCompatImageView.class);
		backButtonView = view;
		view.setOnClickListener(new BackClickListener(this, target));
		// These two views only fill fields and get no listener, so no local reference is kept for
		// them.
		target.bottomContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bottomContainer, "field 'bottomContainer'", ConstraintLayout.class);
		target.progressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		ImageSetterActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Nulling target here, before any other clearing, ensures a repeated unbind fails at the
		// check above.
		this.target = null;

		target.imagePager = null;
		target.setButton = null;
		target.deleteButton = null;
		target.shareButton = null;
		target.backButton = null;
		target.bottomContainer = null;
		target.progressBar = null;

		// Listeners are removed through the four kept views because the activity's fields were
		// nulled above; this step depends on those copies, not on the activity.
		setButtonView.setOnClickListener(null);
		setButtonView = null;
		deleteButtonView.setOnClickListener(null);
		deleteButtonView = null;
		shareButtonView.setOnClickListener(null);
		shareButtonView = null;
		backButtonView.setOnClickListener(null);
		backButtonView = null;
	}
}
