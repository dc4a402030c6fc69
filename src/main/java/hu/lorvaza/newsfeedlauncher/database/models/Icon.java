/*
 * Keeps an app icon's label and image in a storable form, with the image held as PNG bytes.
 * setImage splits an adaptive icon into background and foreground layers, or stores any other
 * drawable as the background alone, using ImageUtils to rasterise and compress each layer.
 * toDrawable decodes the bytes again and rebuilds a layered adaptive icon only when a non-empty
 * foreground was kept. hasImage and notHasLabel let callers tell whether either part still needs
 * filling.
 */
package hu.lorvaza.newsfeedlauncher.database.models;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import hu.lorvaza.newsfeedlauncher.ImageUtils;

public class Icon {
	public Long id;

	public String packageName;
	public String label;
	public int component_name_hash;


	public byte[] backgroundBytes;
	public byte[] foregroundBytes;

	private Bitmap getBackGroundBitmap() {
		return backgroundBytes.length > 0 ? getImage(backgroundBytes) : null;
	}

	private Bitmap getForegroundBitmap() {
		return foregroundBytes.length > 0 ? getImage(foregroundBytes) : null;
	}

	/**
	 * BitmapFactory returns null when the bytes cannot be decoded, so callers may get a null
	 * bitmap.
	 */
	private static Bitmap getImage(final byte[] image) {
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	private void setBackGroundImage(final Drawable drawable) {
		this.backgroundBytes = ImageUtils.bitmapToBytes(ImageUtils.drawableToBitmap(drawable), Bitmap.CompressFormat.PNG);
	}

	private void setForegroundImage(final Drawable drawable) {
		this.foregroundBytes = ImageUtils.bitmapToBytes(ImageUtils.drawableToBitmap(drawable), Bitmap.CompressFormat.PNG);
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Only the background is checked, since every setImage call writes background bytes while the
	 * foreground may be null.
	 */
	public boolean hasImage() {
		return this.backgroundBytes != null && this.backgroundBytes.length > 0;
	}

	public boolean notHasLabel() {
		return this.label == null || this.label.isEmpty();
	}

	@TargetApi(Build.VERSION_CODES.O)
	public void setImage(Drawable drawable) {
		// For other drawables, or where adaptive icons are unsupported, the whole drawable becomes
		// the background and any stored foreground is cleared.
		if (ImageUtils.IS_ADAPTIVE_ICON_SUPPORTED && (drawable instanceof AdaptiveIconDrawable)) {
			final AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) drawable;
			setForegroundImage(adaptiveIconDrawable.getForeground());
			drawable = adaptiveIconDrawable.getBackground();
		} else {
			this.foregroundBytes = null;
		}
		setBackGroundImage(drawable);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@TargetApi(Build.VERSION_CODES.O)
	public Drawable toDrawable(final Resources resources) {
		BitmapDrawable bitmapdrawable = new BitmapDrawable(resources, getBackGroundBitmap());
		// Null and empty foregrounds both fall back to a flat BitmapDrawable of the background.
		if (ImageUtils.IS_ADAPTIVE_ICON_SUPPORTED && foregroundBytes != null && foregroundBytes.length > 0) {
			return new AdaptiveIconDrawable(bitmapdrawable, new BitmapDrawable(resources, getForegroundBitmap()));
		}
		return bitmapdrawable;
	}
}
