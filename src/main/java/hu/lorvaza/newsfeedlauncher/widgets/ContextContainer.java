/*
 * A card view that uses a slice of the home wallpaper, with the window's decor drawn on top, as
 * the source for its blurred background, and takes its tint from extracted colors. When attached,
 * it creates a color extractor from the factory set beforehand. If blur is enabled in settings, it
 * also registers for wallpaper and wallpaper-offset updates. Detaching undoes these steps and then
 * reports the close. Wallpaper updates store the bitmap and trigger a redraw, and offset updates
 * move the helper's window into that bitmap; drawBlurSource later uses both through drawReveal.
 * Color updates from the extractor set the overlay and non-blur background tints.
 */
package hu.lorvaza.newsfeedlauncher.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import hu.lorvaza.newsfeedlauncher.LauncherWallpaperService;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;

import hu.lorvaza.newsfeedlauncher.theme.ColorScheme;
import hu.lorvaza.newsfeedlauncher.theme.ColorExtractor;

import hu.lorvaza.newsfeedlauncher.settings.AppSettings;

import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBlurHelper;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.BlurCardView;

import hu.lorvaza.newsfeedlauncher.theme.ColorExtractorFactory;

import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBitmap;

public class ContextContainer extends BlurCardView implements
		LauncherWallpaperService.WallpaperOffsetListener,
		LauncherWallpaperService.WallpaperListener,
		ColorExtractor.Listener {
	/**
	 * Null until the first wallpaper update arrives; while it is null, drawReveal draws nothing.
	 */
	public WallpaperBitmap wallpaperBitmap;
	public final LauncherWallpaperService blurManager;
	public final WallpaperBlurHelper revealHelper = new WallpaperBlurHelper();
	/**
	 * Bitmap filtering smooths the wallpaper when drawReveal scales it up or down.
	 */
	public final Paint paint;
	public ColorExtractorFactory colorExtractorFactory;
	public ColorExtractor colorExtractor;
	public Rect revealRect;
	/**
	 * Cleared in onDetachedFromWindow before it is called, so each listener that is set fires at
	 * most once.
	 */
	public OnCloseListener onCloseListener;

	public ContextContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		blurManager = ((NewsFeedApplication) getContext().getApplicationContext()).getWallpaperService();
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	public ContextContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		blurManager = ((NewsFeedApplication) getContext().getApplicationContext()).getWallpaperService();
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onOffsetChanged(float x, float y) {
		this.revealHelper.setOffset(x, y);
	}

	@Override
	public void onWallpaperChanged(WallpaperBitmap bitmap) {
		this.wallpaperBitmap = bitmap;
		invalidate();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// getColorExtractorFactory must already return a factory here, so setColorExtractorFactory
		// has to be called before the view is attached.
		this.colorExtractor = getColorExtractorFactory().create(getContext());
		this.colorExtractor.setListener(this);

		// The blur setting is read only at attach time, so a later change takes effect on the next
		// attach.
		if (AppSettings.getInstance(getContext()).isBlurEnabled()) {
			blurManager.addOffsetListener(this);
			blurManager.addListener(this);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		this.colorExtractor.setListener(null);
		blurManager.removeOffsetListener(this);
		blurManager.removeListener(this);
		// Told after this removal has finished, since it may remove this view again (removing a
		// view while it is being removed breaks its parent's child list).
		final OnCloseListener closeListener = this.onCloseListener;
		this.onCloseListener = null;
		if (closeListener != null) {
			new android.os.Handler(android.os.Looper.getMainLooper()).post(closeListener::onClose);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onColorsChanged(SparseIntArray colors) {
		if (colors == null)
			return;

		int overlayColor = getOverlayColor();
		// Presence is tested first because get without a default returns 0 for a missing key,
		// which is a fully transparent color. Without the context-menu entry, the system accent
		// entry is used, and if that is missing too, the current overlay color stays.
		boolean hasContextColor = (colors.indexOfKey(R.color.contextMenuColor) >= 0);
		if (hasContextColor) {
			overlayColor = colors.get(R.color.contextMenuColor);
		} else {
			overlayColor = colors.get(android.R.color.system_accent2_500, overlayColor);
		}
		setOverlayColor(overlayColor);

		// Uses the same order as the overlay: the context-menu entry, then the system accent, then
		// the current value.
		int nonBlurBackgroundColor = getNonBlurBackgroundColor();
		if (colors.indexOfKey(R.color.contextMenuColor) >= 0) {
			nonBlurBackgroundColor = colors.get(R.color.contextMenuColor);
		} else {
			nonBlurBackgroundColor = colors.get(android.R.color.system_accent2_500, nonBlurBackgroundColor);
		}
		setNonBlurBackgroundColor(nonBlurBackgroundColor);
	}

	@Override
	public void setTranslationX(float translationX) {
		super.setTranslationX(translationX);
		// Redraws after every translation change so the view is painted at its new position.
		invalidate();
	}

	@Override
	public void setTranslationY(float translationY) {
		super.setTranslationY(translationY);
		invalidate();
	}

	@Override
	public void drawBlurSource(View decor, Canvas canvas, Bitmap bitmapToBlur, float xOffset, float yOffset) {
		// Maps view coordinates onto the blur bitmap. For example, a 270-pixel-wide bitmap for a
		// 1080-pixel-wide view gives an x scale of 0.25.
		canvas.scale(
				((float) bitmapToBlur.getWidth()) / ((float) getWidth()),
				((float) bitmapToBlur.getHeight()) / ((float) getHeight())
		);
		// Shifts the drawing so the part of the decor under this view lands at the bitmap's
		// origin.
		canvas.translate(-locationX, -locationY);
		// The wallpaper is drawn first, then the decor background and the decor itself, so later
		// layers cover earlier ones.
		drawReveal(decor, canvas);
		Drawable decorBackground = decor.getBackground();
		if (decorBackground != null) {
			decorBackground.draw(canvas);
		}
		decor.draw(canvas);
	}

	public final void drawReveal(View decor, Canvas canvas) {
		final WallpaperBitmap wallpaperBitmap = this.wallpaperBitmap;

		if (wallpaperBitmap == null) {
			return;
		}

		// These are static scratch rects shared by all instances, so their values are only
		// meaningful within a single call.
		final Rect sourceRect = ContextContainer.sourceRect;
		final Rect targetRect = ContextContainer.targetRect;
		revealHelper.computeSourceRect(sourceRect, wallpaperBitmap, decor.getWidth(), decor.getHeight());
		targetRect.set(0, 0, decor.getWidth(), decor.getHeight());
		final int save = canvas.save();
		// Example: a 1080x1920 decor and a 540x1200 source give 2.0 and 1.6, so 2.0 is used and
		// the scaled height of 2400 overflows the view rather than leaving a gap.
		final float scale = (float) targetRect.width() / (float) sourceRect.width();
		final float scaleHeight = (float) targetRect.height() / (float) sourceRect.height();

		// use the larger factor so the wallpaper covers the whole view
		if (scale > scaleHeight) {
			canvas.scale(scale, scale);
		} else {
			canvas.scale(scaleHeight, scaleHeight);
		}

		canvas.translate(-sourceRect.left, -sourceRect.top);

		// restoreToCount in finally undoes the scale and translate even if drawing throws, leaving
		// the caller's canvas as it was.
		try {
			wallpaperBitmap.draw(canvas, sourceRect, paint);
		} finally {
			canvas.restoreToCount(save);
		}
	}

	public final void setRevealRect(Rect revealRect) {
		this.revealRect = revealRect;
	}

	public final void onAppColorsChanged(ColorScheme appColors) {
		// The old extractor loses its listener so it can no longer push colors into this view.
		if (this.colorExtractor != null) {
			this.colorExtractor.setListener(null);
		}

		this.colorExtractor = getColorExtractorFactory().create(getContext());

		// While detached, the listener is not wired, because onAttachedToWindow creates and wires
		// a new extractor anyway.
		if (isAttachedToWindow()) {
			this.colorExtractor.setListener(this);
		}
	}

	public final ColorExtractorFactory getColorExtractorFactory() {
		return this.colorExtractorFactory;
	}

	public final void setColorExtractorFactory(ColorExtractorFactory colorExtractorFactory) {
		this.colorExtractorFactory = colorExtractorFactory;
	}

	public final void setOnCloseListener(OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	public interface OnCloseListener {
		void onClose();
	}

	public static final Companion Companion = new Companion();
	public static final Rect sourceRect = new Rect();
	public static final Rect targetRect = new Rect();

	public static final class Companion {
		public Companion() {
		}
	}
}
