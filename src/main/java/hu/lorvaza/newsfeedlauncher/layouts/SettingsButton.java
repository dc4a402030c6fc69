/*
 * A text view that loads its settings-button background only when first touched. On the first
 * ACTION_DOWN it loads and applies the drawable, and then the listener removes itself, so later
 * touches skip it. The listener returns false in every case, so the touch is never consumed and
 * normal click handling still receives it.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import hu.lorvaza.fonts.FontCompatTextView;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.utils.DrawableLoader;

import kotlin.jvm.internal.DefaultConstructorMarker;

@SuppressLint("ClickableViewAccessibility")
public final class SettingsButton extends FontCompatTextView {

	public SettingsButton(Context context, AttributeSet attrs) {
		// Mask 4 makes the style attribute default to 0. Bit 2 is clear, so attrs is passed
		// through unchanged.
		this(context, attrs, 0, 4, null);
	}

	// Applies the default arguments selected by the mask bits.
	public SettingsButton(Context context, AttributeSet attrs, int defStyleAttr, int defaults, DefaultConstructorMarker marker) {
		this(context, (defaults & 2) != 0 ? null : attrs, (defaults & 4) != 0 ? 0 : defStyleAttr);
	}

	public SettingsButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// On the first touch the background is applied and the listener removes itself.
		setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackground(DrawableLoader.load(v.getContext(), R.drawable.settings_button_background));
				v.setOnTouchListener(null);
				return false;
			}
			return false;
		});
	}
}
