/*
 * A text field that gives up focus when the user releases the back key while its keyboard is up,
 * so the caret and focus highlight go away together with the keyboard.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import hu.lorvaza.newsfeedlauncher.R;

import androidx.appcompat.widget.AppCompatEditText;

public final class AdvancedTextEditView extends AppCompatEditText {
	public AdvancedTextEditView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, R.attr.editTextStyle);
	}

	public AdvancedTextEditView(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
	}

	// Drops the focus when the keyboard is dismissed with the back key.
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Turning touch-mode focusability off around clearFocus stops this field from being
			// handed focus straight back.
			this.setFocusableInTouchMode(false);
			this.clearFocus();
			this.setFocusableInTouchMode(true);
		}

		return super.onKeyPreIme(keyCode, event);
	}
}
