/*
 * Frame that paints a wallpaper bitmap, scaled to cover the view, beneath its children. While
 * attached inside an activity, it listens to the application's LauncherWallpaperService. Each
 * wallpaper change stores the new bitmap, turns drawing on or off depending on whether a bitmap
 * exists, and requests a redraw. onDraw then scales the helper-chosen source rectangle onto the
 * view.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import hu.lorvaza.newsfeedlauncher.LauncherWallpaperService;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBlurHelper;

import hu.lorvaza.newsfeedlauncher.utils.ViewUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBitmap;

public final class BlurWallpaperLayout extends FrameLayout implements LauncherWallpaperService.WallpaperListener {
    public final Paint paint;
    public final WallpaperBlurHelper blurHelper;
    public final Rect dstRect;
    public final Rect srcRect;
    public WallpaperBitmap wallpaperBitmap;

    /**
     * Bits 2 and 4 of mask select a null attribute set and a zero style attribute.
     */
    public BlurWallpaperLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final void setWallpaperBitmap(WallpaperBitmap wallpaperBitmap) {
        if (!Intrinsics.areEqual(this.wallpaperBitmap, wallpaperBitmap)) {
            this.wallpaperBitmap = wallpaperBitmap;
            // A null bitmap switches drawing off, so onDraw is not called until a bitmap arrives.
            this.setWillNotDraw(wallpaperBitmap == null);
            this.invalidate();
        }
    }

    private final LauncherWallpaperService getLauncherWallpaperService() {
        Context context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // The cast requires the application context to be a NewsFeedApplication.
        return ((NewsFeedApplication) context.getApplicationContext()).getWallpaperService();
    }

    public BlurWallpaperLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public BlurWallpaperLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        // FILTER_BITMAP_FLAG smooths the scaled wallpaper.
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.blurHelper = new WallpaperBlurHelper();
    }

    public final void drawBlurredWallpaper(Canvas canvas, WallpaperBitmap wallpaperBitmap) {
        Rect src = this.srcRect;
        Rect dst = this.dstRect;
        int width = this.getWidth();
        int height = this.getHeight();
        // src goes to the helper with the view size before its dimensions are read below.
        this.blurHelper.computeSourceRect(src, wallpaperBitmap, width, height);
        dst.set(0, 0, width, height);
        int saveCount = canvas.save();
        float scaleX = (float)dst.width() / (float)src.width();
        float scale = (float)dst.height() / (float)src.height();
        // The larger ratio is used so the source covers the view in both directions. Example: a
        // 100 × 200 source in a 300 × 400 view gives ratios 3 and 2, so scale 3, and the scaled
        // height of 600 runs past the 400-pixel view.
        if (scaleX > scale) {
            scale = scaleX;
        }
        canvas.scale(scale, scale);
        // The translation comes after scaling, so it is in source pixels and moves src's top-left
        // corner to the view origin.
        canvas.translate((float)(-src.left), (float)(-src.top));
        try {
            wallpaperBitmap.draw(canvas, src, this.paint);
            return;
        }
        finally {
            // Restoring in finally means a failed draw leaves no scale or translation on the
            // canvas.
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is skipped in the layout editor and outside an activity.
        if (ViewUtils.getParentActivity(this) != null && !this.isInEditMode()) {
            this.getLauncherWallpaperService().addListener(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removal runs whether or not onAttachedToWindow registered the listener.
        this.getLauncherWallpaperService().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        WallpaperBitmap wallpaperBitmap = this.wallpaperBitmap;
        if (wallpaperBitmap != null) {
            // This runs after the view background and before the children, which dispatchDraw
            // paints later.
            this.drawBlurredWallpaper(canvas, wallpaperBitmap);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onWallpaperChanged(WallpaperBitmap wallpaperBitmap) {
        this.setWallpaperBitmap(wallpaperBitmap);
    }
}
