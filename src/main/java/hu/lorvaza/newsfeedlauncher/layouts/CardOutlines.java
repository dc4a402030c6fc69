/*
 * A single shared outline provider rounds any view that reports its own corner radius, using the
 * view's size at the moment the outline is asked for. Views use it by setting it as their outline
 * provider and implementing the interface below.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounded outlines for cards that tell their own corner radius.
 */
public final class CardOutlines {
	/**
	 * Only holds the static provider, so it is never instantiated.
	 */
	private CardOutlines() {
	}

	/**
	 * Rounds a {@link CardOutlineProvider} view by its current size and radius; any other view gets
	 * an untouched outline.
	 */
	public static final ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
		@Override
		public void getOutline(View view, Outline outline) {
			// For views that do not implement the interface, the outline is left exactly as the
			// framework passed it in.
			if (view instanceof CardOutlineProvider) {
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ((CardOutlineProvider) view).getCornerRadius());
			}
		}
	};

	public interface CardOutlineProvider {
		float getCornerRadius();
	}
}
