/*
 * App icon view whose actions go to the item action handler and whose icon comes from its app
 * model; two icons are equal when they hold equal, non-null app models.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class AppIcon extends AppItemView {

	public AppIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onItemAction() {
		itemActionHandler.handleItemAction(this);
	}

	@Override
	public boolean equals(Object o) {
		// An icon with no app model equals nothing, not even itself.
		return (o instanceof AppIcon) && ((getAppModel() != null) && getAppModel().equals(((AppIcon) o).getAppModel()));
	}

	@Override
	public Drawable getIcon() {
		return getAppModel().getIconDrawable();
	}

	public void setIcon(Drawable icon) {
		applyIcon(iconView, icon);
	}
}
