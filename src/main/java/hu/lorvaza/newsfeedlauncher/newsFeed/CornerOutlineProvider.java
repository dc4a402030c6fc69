/*
 * Gives a NewsFeedCardLayout a rounded-rectangle outline that matches its size and corner radius.
 * Any other view's outline is left unchanged.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class CornerOutlineProvider extends ViewOutlineProvider {
	@Override
	public void getOutline(View view, Outline outline) {
		if (view instanceof NewsFeedCardLayout) {
			final NewsFeedCardLayout cardLayout = (NewsFeedCardLayout) view;
			outline.setRoundRect(
					0,
					0,
					cardLayout.getWidth(),
					cardLayout.getHeight(),
					cardLayout.getCornerRadius()
			);
		}
	}
}
