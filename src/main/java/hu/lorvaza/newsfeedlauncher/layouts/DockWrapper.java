/*
 * A dock container that reads the rounded-corners setting once, at construction. When the setting
 * is on, it clips itself and its children to a rounded rectangle. It then fills that shape with
 * the part of the wallpaper bitmap behind the dock or, with no bitmap, with a solid dock color.
 * When the setting is off, it draws like a plain FrameLayout. onColorSchemeChanged builds the dock
 * color from the scheme and the opacity settings, the constructor calls it once, and onSizeChanged
 * rebuilds the clip path.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;
import hu.lorvaza.newsfeedlauncher.theme.ColorScheme;
import hu.lorvaza.newsfeedlauncher.theme.ColorSchemeListener;
import hu.lorvaza.newsfeedlauncher.theme.ColorSchemeProvider;
import hu.lorvaza.newsfeedlauncher.utils.PathUtils;
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBitmap;
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBlurHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DockWrapper extends FrameLayout implements ColorSchemeListener {

    public DockWrapper(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.settings = AppSettings.getInstance(context);
        boolean roundedCorners = this.settings.isDockRoundedCornersEnabled();
        // With rounded corners off, the skip-draw flag stays set, so the overridden draw is not
        // used.
        this.setWillNotDraw(!roundedCorners);
        this.roundedCorners = roundedCorners;
        this.wallpaperSrcRect = new Rect();
        this.wallpaperDstRect = new Rect();
        // FILTER_BITMAP_FLAG gives bilinear filtering for the scaled wallpaper.
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        final Resources resources = context.getResources();
        this.cornerRadius = resources.getDimension(R.dimen.dockCornerRadius);
        this.clipPath = new Path();
        this.wallpaperHelper = new WallpaperBlurHelper();
        // Runs last because it reads settings, which must already be assigned.
        this.onColorSchemeChanged(ColorSchemeProvider.getColorScheme(context));
    }

    public DockWrapper(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, final DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public DockWrapper(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * Uses the same radius for all four corners and the measured size.
     */
    public final void updateClipPath() {
        final Path clipPath = this.clipPath;
        clipPath.reset();
        PathUtils.addRoundRect(clipPath, this.getMeasuredWidth(), this.getMeasuredHeight(), this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius);
    }

    public final void setWallpaperOffset(final float xOffset, final float yOffset) {
        this.wallpaperHelper.setOffset(xOffset, yOffset);
        // The offset is stored in any case; a redraw happens only when a wallpaper is actually
        // drawn.
        if (!this.roundedCorners) {
            return;
        }
        WallpaperBitmap wallpaperBitmap = this.wallpaperBitmap;
        if (wallpaperBitmap == null) {
            return;
        }
        this.invalidate();
    }

    public WallpaperBitmap wallpaperBitmap;

    @Override
    public void draw(Canvas canvas) {
        if (this.roundedCorners) {
            WallpaperBitmap wallpaperBitmap = this.wallpaperBitmap;
            Path clipPath = this.clipPath;
            final int save = canvas.save();
            // Clips before the fill and before super.draw, so the children are rounded too.
            canvas.clipPath(clipPath);
            try {
                if (wallpaperBitmap != null) {
                    this.drawWallpaper(canvas, wallpaperBitmap);
                } else {
                    int color = this.dockColor;
                    // Without a bitmap, the solid color is drawn from onColorSchemeChanged.
                    canvas.drawColor(color);
                }

                super.draw(canvas);
            } finally {
                canvas.restoreToCount(save);
            }
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void onColorSchemeChanged(final ColorScheme colorScheme) {
        // Transparency setting is a percentage; an opaque dock ignores it
        final int alpha = !settings.isDockOpaque() ? 255 * (100 - settings.getDockTransparency()) / 100 : 255;
        // Keeps the scheme's RGB and replaces its alpha. For example, transparency 30 gives
        // 255*70/100 = 178.
        this.dockColor = alpha << 24 | (colorScheme.dockBackgroundColor & 0xffffff);
        this.invalidate();
    }

    public final Path clipPath;
    public final AppSettings settings;
    public final Rect wallpaperSrcRect;
    public final Rect wallpaperDstRect;
    public final Paint paint;
    public final float cornerRadius;
    public int dockColor;
    public final WallpaperBlurHelper wallpaperHelper;
    /**
     * Fixed for the life of the view, so changing the setting needs a new view.
     */
    public final boolean roundedCorners;

    /**
     * Lays the wallpaper out for the root view's full size rather than the dock's. The image is
     * then shifted up by the dock's top, so the dock shows the band of wallpaper at its own
     * height.
     */
    public final void drawWallpaper(final Canvas canvas, final WallpaperBitmap bitmap) {
        final Rect wallpaperSrcRect = this.wallpaperSrcRect;
        final Rect wallpaperDstRect = this.wallpaperDstRect;
        final View rootView = this.getRootView();
        final int width = rootView.getWidth();
        final int height = rootView.getHeight();
        this.wallpaperHelper.computeSourceRect(wallpaperSrcRect, bitmap, width, height);
        wallpaperDstRect.set(0, 0, width, height);
        final int save = canvas.save();
        float scale = wallpaperDstRect.width() / (float) wallpaperSrcRect.width();
        final float heightScale = wallpaperDstRect.height() / (float) wallpaperSrcRect.height();
        // Takes the larger scale so the source covers the root view in both directions.
        if (!(scale > heightScale)) {
            scale = heightScale;
        }
        canvas.scale(scale, scale);
        // getTop is divided by scale because the shift happens in the scaled space. For example,
        // top 1700 at scale 2 moves the source by 850 pixels.
        canvas.translate(-(float) wallpaperSrcRect.left, -(float) wallpaperSrcRect.top - this.getTop() / scale);
        try {
            bitmap.draw(canvas, wallpaperSrcRect, this.paint);
        } finally {
            // Restored even if drawing throws, so the clip set by draw stays balanced.
            canvas.restoreToCount(save);
        }
    }

    public final WallpaperBitmap getWallpaperBitmap() {
        return this.wallpaperBitmap;
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateClipPath();
    }

    public final void setWallpaperBitmap(final WallpaperBitmap wallpaperBitmap) {
        this.wallpaperBitmap = wallpaperBitmap;
        this.invalidate();
    }
}
