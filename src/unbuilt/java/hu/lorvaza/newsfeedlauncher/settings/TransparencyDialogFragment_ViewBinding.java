/*
 * Looks up the seek bar and value label in a TransparencyDialogFragment's view and assigns them to
 * its fields. unbind, called from the fragment's onDestroy, sets them to null.
 */
package hu.lorvaza.newsfeedlauncher.settings;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;

public final class TransparencyDialogFragment_ViewBinding implements Unbinder {
	private TransparencyDialogFragment target;

	public TransparencyDialogFragment_ViewBinding(TransparencyDialogFragment
												  target, View source) {
		this.target = target;

		// A missing id or a wrong view type throws here, during onCreateView.
		target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'",
				AppCompatSeekBar.class);
		target.valueText = Utils.findRequiredViewAsType(source, R.id.value, "field 'valueText'",
				TextView.class);
	}

	@Override
	public void unbind() {
		TransparencyDialogFragment target = this.target;
		// A second unbind throws, because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.seekBar = null;
		target.valueText = null;
	}
}
