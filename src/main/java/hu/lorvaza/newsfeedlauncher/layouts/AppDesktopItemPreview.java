/*
 * Small preview view inflated from one of two layouts, a widget preview or a small app icon, that
 * can detach itself from its parent on request. While fixPadding is set, each measure pass pads
 * top and bottom so the content sits in a band around the vertical middle; otherwise the padding
 * is reset to zero.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import hu.lorvaza.newsfeedlauncher.AppUtils;
import hu.lorvaza.newsfeedlauncher.R;

public class AppDesktopItemPreview extends ConstraintLayout {

	private boolean fixPadding = false;

	public AppDesktopItemPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static AppDesktopItemPreview createPreview(
			@NonNull Context context,
			ViewGroup container,
			boolean isWidgetPreview
	) {
		final int layoutId;
		if (isWidgetPreview) {
			layoutId = R.layout.widget_preview;
		} else {
			layoutId = R.layout.application_preview_icon_small;
		}
		// attachToRoot is false, so the caller must add the view itself; the cast requires the
		// root of the chosen layout to be this class.
		return (AppDesktopItemPreview) LayoutInflater.from(context).inflate(layoutId, container, false);
	}

	public void removeFromParent() {
		final ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}

	public ImageView getIcon() {
		return findViewById(R.id.icon);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fixPadding) {
			Resources resources = getResources();
			int insetGrow = AppUtils.dpToPx(resources, 52);
			// Example: with a height spec size of 400 px and 52 dp converting to 104 px, top and
			// bottom padding each become 200 - 104 = 96 px.
			int topInsets = (MeasureSpec.getSize(heightMeasureSpec) / 2) - insetGrow;
			setPadding(0, topInsets, 0, topInsets);
		} else {
			setPadding(0, 0, 0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setFixPadding(boolean value) {
		if (value != fixPadding) {
			fixPadding = value;
			invalidate();
		}
	}
}
