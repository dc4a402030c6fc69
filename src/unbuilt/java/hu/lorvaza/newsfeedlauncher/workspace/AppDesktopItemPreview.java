/*
 * Base view for an app item preview on the desktop; subclasses decide how the icon is shown, and
 * any instance can detach itself from its container.
 */
package hu.lorvaza.newsfeedlauncher.workspace;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppDesktopItemPreview extends View {
	public AppDesktopItemPreview(Context context) {
		super(context);
	}

	public AppDesktopItemPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppDesktopItemPreview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Does nothing when there is no parent; a parent that is not a ViewGroup makes the cast throw.
	 */
	public final void removeFromParent() {
		final ViewGroup viewGroup = (ViewGroup) getParent();
		if (viewGroup != null) {
			viewGroup.removeView(this);
		}
	}

	public abstract void setIcon(Drawable icon);
}
