/*
 * A constraint layout that draws a wallpaper bitmap behind its children, cropped to cover the
 * view, and clips everything to a rounded rectangle. A size change recomputes both the source crop
 * rectangle with its scale and the clip path. A padding change recomputes only the path. Setting a
 * bitmap recomputes the crop and repaints. draw applies the clip around the whole pass, and onDraw
 * paints the cropped bitmap, or the placeholder colour when there is none, beneath the children.
 */
package hu.lorvaza.newsfeedlauncher.widgets.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import hu.lorvaza.newsfeedlauncher.layouts.InterceptableConstraintLayout;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;
import hu.lorvaza.newsfeedlauncher.utils.PathUtils;
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBitmap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WidgetPreviewContainer extends InterceptableConstraintLayout {

	public static final Companion Companion = new Companion(null);

	public final Path clipPath;
	public final float cornerRadius;
	public final int placeholderColor;
	public final Rect bitmapBounds;
	public final Paint paint;
	public WallpaperBitmap fragmentedBitmap;
	public float scale;

	public WidgetPreviewContainer(Context context, AttributeSet attrs) {
		// Mask 12 sets bits 4 and 8, so both style arguments default to 0.
		this(context, attrs, 0, 0, 12, null);
	}

	// Applies the default arguments selected by the mask bits.
	public WidgetPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaults, DefaultConstructorMarker marker) {
		this(context, (defaults & 2) != 0 ? null : attrs, (defaults & 4) != 0 ? 0 : defStyleAttr, (defaults & 8) != 0 ? 0 : defStyleRes);
	}

	public WidgetPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.placeholderColor = ThemeUtils.resolveColor(context, R.attr.placeholderColor);
		this.cornerRadius = getResources().getDimension(R.dimen.widget_preview_corner_radius);
		this.clipPath = new Path();
		this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		this.bitmapBounds = new Rect();
		this.scale = 1.0F;
		setWillNotDraw(false);
	}

	private final void updateClipPath() {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		boolean clipToPadding = getClipToPadding();
		// With clipToPadding set, the rectangle shrinks to the content area and is later offset by
		// the left and top padding. Otherwise it covers the whole view.
		float right = clipToPadding ? (getWidth() - paddingLeft) - paddingRight : getWidth();
		float bottom = clipToPadding ? (getHeight() - paddingTop) - getPaddingBottom() : getHeight();
		Path path = this.clipPath;
		float radius = this.cornerRadius;
		path.reset();
		PathUtils.addRoundRect(path, right, bottom, 0.0F, 0.0F, radius, radius);
		path.close();
		if (clipToPadding) {
			path.offset((float) paddingLeft, (float) paddingTop);
		}
	}

	public final void updateBitmapBounds() {
		WallpaperBitmap fragmentedBitmap = this.fragmentedBitmap;
		if (fragmentedBitmap == null) {
			return;
		}

		int parentWidth = getWidth();
		int parentHeight = getHeight();
		int sourceWidth = fragmentedBitmap.getWidth();
		int sourceHeight = fragmentedBitmap.getHeight();
		// Any zero dimension leaves the bounds and scale unchanged, which also avoids dividing by
		// zero.
		if (parentWidth == 0 || parentHeight == 0 || sourceWidth == 0 || sourceHeight == 0) {
			return;
		}

		int left;
		int top;
		int right;
		int bottom;

		Rect rect = this.bitmapBounds;
		float widthScale = parentWidth / (float) sourceWidth;
		float coverScale = parentHeight / (float) sourceHeight;
		// The larger ratio is kept so the bitmap covers both axes. For example, a 1000x1000 source
		// in a 200x100 view gives 0.2 against 0.1, so 0.2 wins and the full-width branch runs.
		if (widthScale > coverScale) {
			coverScale = widthScale;
		}

		if (coverScale == widthScale) {
			// full width, cropped at top and bottom
			int scaledSourceHeight = Math.round(sourceWidth * (parentHeight / (float) parentWidth));
			left = 0;
			// Continuing the example, the visible source height is round(1000 × 0.5) = 500, so
			// rows 250 to 750 are kept.
			top = (sourceHeight - scaledSourceHeight) / 2;
			right = sourceWidth;
			bottom = top + scaledSourceHeight;
		} else {
			// full height, cropped at left and right
			int scaledSourceWidth = Math.round(sourceHeight * (parentWidth / (float) parentHeight));
			top = 0;
			left = (sourceWidth - scaledSourceWidth) / 2;
			right = left + scaledSourceWidth;
			bottom = sourceHeight;
		}
		rect.set(left, top, right, bottom);
		this.scale = coverScale;
	}

	@Override
	public void draw(Canvas canvas) {
		final int saved = canvas.save();
		// Clipping here rather than in onDraw also clips the children and the foreground.
		canvas.clipPath(clipPath);
		try {
			super.draw(canvas);
		} finally {
			canvas.restoreToCount(saved);
		}
	}

	public final WallpaperBitmap getFragmentedBitmap() {
		return this.fragmentedBitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		WallpaperBitmap fragmentedBitmap = this.fragmentedBitmap;
		if (fragmentedBitmap != null) {
			float scale = this.scale;
			Rect rect = this.bitmapBounds;
			int saved = canvas.save();
			// Scaling and then translating by the crop origin maps the crop's top-left corner to
			// the view origin. With scale 0.2 and top 250, source row 250 lands at y = 0.
			canvas.scale(scale, scale);
			canvas.translate(-(float) rect.left, -(float) rect.top);
			try {
				fragmentedBitmap.draw(canvas, rect, paint);
			} finally {
				canvas.restoreToCount(saved);
			}
		} else {
			canvas.drawColor(placeholderColor);
		}
		super.onDraw(canvas);
	}

	@Override
	public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		updateBitmapBounds();
		updateClipPath();
	}

	public final void setFragmentedBitmap(WallpaperBitmap fragmentedBitmap) {
		this.fragmentedBitmap = fragmentedBitmap;
		updateBitmapBounds();
		invalidate();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		updateClipPath();
	}

	public static final class Companion {
		public Companion() {

		}

		public /* synthetic */ Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
