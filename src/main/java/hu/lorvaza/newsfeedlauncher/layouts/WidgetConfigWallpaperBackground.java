/*
 * updateBitmapTransform computes a source rectangle inside the WallpaperBitmap and a uniform
 * scale. onDraw then applies that scale and offset to the canvas and asks the bitmap to draw only
 * that rectangle. The transform is recomputed whenever the view size changes or a new bitmap is
 * set. The paint enables bitmap filtering, which smooths the scaled result.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBitmap;

/**
 * Draws a WallpaperBitmap scaled uniformly and centre-cropped so that it fills the view.
 */
public final class WidgetConfigWallpaperBackground extends View {

    public static final Companion Companion = new Companion();

    public final Paint paint;
    /**
     * This may be null, in which case nothing is drawn. Set it through setFragmentedBitmap so the
     * transform is recomputed.
     */
    public WallpaperBitmap fragmentedBitmap;
    public final Rect bitmapRect;
    /**
     * View pixels per bitmap pixel, kept in step with bitmapRect.
     */
    public float scale;

    public WidgetConfigWallpaperBackground(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetConfigWallpaperBackground(final Context context, final AttributeSet attrs,
                                           final int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.bitmapRect = new Rect();
        this.scale = 1.0f;
    }

    public final void updateBitmapTransform() {
        final WallpaperBitmap fragmentedBitmap = this.fragmentedBitmap;
        if (fragmentedBitmap == null) return;
        final int width = this.getWidth();
        final int height = this.getHeight();
        final int bitmapWidth = fragmentedBitmap.getWidth();
        final int bitmapHeight = fragmentedBitmap.getHeight();
        // This guards the divisions below. An unsized view or an empty bitmap leaves the previous
        // rect and scale in place until onSizeChanged or a new bitmap triggers this method again.
        if (width == 0 || height == 0 || bitmapWidth == 0 || bitmapHeight == 0) {
            return;
        }
        final Rect bitmapRect = this.bitmapRect;
        final float widthF = width;
        final float heightF = height;
        final float bitmapWidthF = bitmapWidth;
        final float bitmapHeightF = bitmapHeight;
        final float widthRatio = widthF / bitmapWidthF;
        final float heightRatio = heightF / bitmapHeightF;
        // The larger ratio makes the bitmap cover both axes, and the other axis is cropped. For
        // example, a 1080x600 view and a 2160x1920 bitmap give ratios 0.5 and 0.3125, so the scale
        // is 0.5. Visible height is round(600/1080*2160) = 1200 and top is (1920-1200)/2 = 360.
        // The rect is then (0, 360, 2160, 1560), which fills 1080x600 at scale 0.5.
        final float scale = Math.max(widthRatio, heightRatio);
        // Center-crop the bitmap to the aspect ratio of the view.
        int left = 0;
        int top = 0;
        int visibleWidth = bitmapWidth;
        int visibleHeight = bitmapHeight;
        if (scale == widthRatio) {
            visibleHeight = Math.round(heightF / widthF * bitmapWidthF);
            top = (bitmapHeight - visibleHeight) / 2;
        } else {
            visibleWidth = Math.round(widthF / heightF * bitmapHeightF);
            left = (bitmapWidth - visibleWidth) / 2;
        }
        bitmapRect.set(left, top, visibleWidth + left, visibleHeight + top);
        this.scale = scale;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        final WallpaperBitmap fragmentedBitmap = this.fragmentedBitmap;
        if (fragmentedBitmap == null) return;
        final float scale = this.scale;
        final Rect bitmapRect = this.bitmapRect;
        final int saveCount = canvas.save();
        // The translate runs in scaled coordinates, so it shifts by bitmap pixels and puts the
        // rect's top-left corner at the view origin; swapping the two calls would shift by the
        // wrong amount.
        canvas.scale(scale, scale);
        canvas.translate(-(float) bitmapRect.left, -(float) bitmapRect.top);
        try {
            fragmentedBitmap.draw(canvas, bitmapRect, this.paint);
        } finally {
            // Restoring in finally keeps the scale and offset from reaching later drawing even if
            // the bitmap draw throws.
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.updateBitmapTransform();
    }

    public final WallpaperBitmap getFragmentedBitmap() {
        return this.fragmentedBitmap;
    }

    public final void setFragmentedBitmap(@Nullable final WallpaperBitmap fragmentedBitmap) {
        this.fragmentedBitmap = fragmentedBitmap;
        // If the view is not yet sized this does nothing, and onSizeChanged computes the transform
        // later. A null bitmap keeps the old rect, which onDraw ignores.
        this.updateBitmapTransform();
        this.invalidate();
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
