/*
 * Shows a dialog with a 0 to 100 seek bar for the news feed background's opacity, which is the
 * inverse of the stored transparency, and writes each change to AppSettings at once. Closing
 * through dismiss broadcasts a local TYPE_SETTING_CHANGED event for the transparency setting and
 * notifies the optional DismissListener. onStop notifies that listener too. onResume sizes the
 * window to three quarters of the display width.
 */
package hu.lorvaza.newsfeedlauncher.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.AppUtils;

import java.text.MessageFormat;

public final class TransparencyDialogFragment extends DialogFragment {

	private static final String TAG = "TransparencyDialogFragment";

	@BindView(R.id.seekBar)
	protected AppCompatSeekBar seekBar;

	@BindView(R.id.value)
	TextView valueText;

	private Unbinder unbinder;

	private AppSettings settings;
	private DismissListener dismissListener;

	public TransparencyDialogFragment() {
		super();
	}

	void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void dismiss() {
		// requireContext throws if the fragment is no longer attached, so this has to run before
		// super.dismiss.
		final Context context = requireContext();
		final Intent intent = new Intent("app.BroadcastEvent.TYPE_SETTING_CHANGED")
				.putExtra("setting", "news_feed_background_transparency");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		if (dismissListener != null) {
			dismissListener.onDismiss();
		}

		super.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.transparency_dialog, container, false);
		unbinder = ButterKnife.bind(this, view);

		settings = AppSettings.getInstance(inflater.getContext());

		// setMin exists only from API 26; on older versions the bar already starts at 0.
		if (AppUtils.IS_OREO_OR_NEWER) {
			seekBar.setMin(0);
		}

		seekBar.setMax(100);
		// The bar shows opacity: a stored transparency of 30 puts it at 70 and sets the label to
		// "70 %".
		int value = 100 - settings.getNewsFeedBackgroundTransparency();
		seekBar.setProgress(value);

		valueText.setText(MessageFormat.format("{0} %", value));

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.e(TAG, "progress: " + progress);

				// Saved on every step, including while dragging, so the setting has already
				// changed when the dialog closes.
				settings.setNewsFeedBackgroundOpacity(progress);

				valueText.setText(MessageFormat.format("{0} %", progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Do nothing
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Do nothing
			}
		});

		setStyle(STYLE_NO_FRAME, 0);

		return view;
	}

	@Override
	public void onDestroy() {
		// Detaches the listener first, because unbind clears seekBar and valueText, which the
		// listener writes to.
		seekBar.setOnSeekBarChangeListener(null);
		unbinder.unbind();
		unbinder = null;
		settings = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		final Window window = getDialog().getWindow();
		final Point size = new Point();
		window.getWindowManager().getDefaultDisplay().getSize(size);
		// For example, a display 1080 px wide gives a dialog 810 px wide.
		window.setLayout((int) (size.x * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Notifies the listener whenever the fragment stops, even when the dialog was not closed
		// through dismiss.
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	public interface DismissListener {
		void onDismiss();
	}

}
