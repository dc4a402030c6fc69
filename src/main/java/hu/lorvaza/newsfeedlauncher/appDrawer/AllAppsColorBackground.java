/*
 * Draws the app drawer's backdrop: an optional scaled wallpaper bitmap, then a tint color, and
 * then its children. In onFinishInflate it registers itself as the slide listener and translation
 * listener of the child with id allAppListSlidingPane. From then on, each slide, open, close or
 * translationY change runs updateBackground. That method recomputes the tint and the panel alpha
 * and invalidates only when one of them changed. computeBackgroundColor reads the pane field set
 * in onFinishInflate, so it needs inflation to have finished.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBitmap;
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperBlurHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AllAppsColorBackground extends FrameLayout implements AppListSlidingPaneLayout.PanelSlideListener, InterruptibleAppListSlidingPaneLayout.TranslationListener {

    /**
     * When true, alpha follows the pane's translationY relative to this view's height. When false,
     * it follows the pane's own view alpha.
     */
    public boolean slideFadeEnabled = true;
    public int backgroundColor;
    public WallpaperBitmap wallpaperBitmap;
    public int currentBackgroundColor;
    public InterruptibleAppListSlidingPaneLayout allAppListSlidingPane;

    public AllAppsColorBackground(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // A FrameLayout skips draw by default; clearing that flag lets the overridden draw run.
        setWillNotDraw(false);
    }

    public AllAppsColorBackground(Context context, AttributeSet attributeSet) {
        // Goes through the mask constructor with mask 4, so defStyleAttr ends up 0.
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * While a wallpaper bitmap is set, the base is 0 (transparent), so the tint ignores
     * backgroundColor.
     */
    private final int getBaseBackgroundColor() {
        return this.wallpaperBitmap != null ? 0 : backgroundColor;
    }

    @Override
    public void onPanelSlide(AppListSlidingPaneLayout panel, View view, float slideOffset) {
        updateBackground();
    }

    @Override
    public void onPanelOpened(View view) {
        updateBackground();
    }

    @Override
    public void onPanelClosed(View view) {
        updateBackground();
    }

    /**
     * Scales the base color's alpha by the pane position. For example, height 1000, translationY
     * 250 and base alpha 200 give alpha 0.75 and a result of 150.
     */
    public final int getSlideAlpha(InterruptibleAppListSlidingPaneLayout layout) {
        float alpha = this.slideFadeEnabled ? 1.0f - (layout.getTranslationY() / ((float) getHeight())) : layout.getAlpha();
        return (int) (((float) ((getBaseBackgroundColor() >> 24) & 255)) * alpha);
    }

    /**
     * Blends the base color toward black by the pane's slideOffset, then picks where the alpha
     * comes from. A GONE pane gives 0, which means no tint is drawn.
     */
    public final int computeBackgroundColor() {
        if (allAppListSlidingPane.getVisibility() == View.GONE) {
            return 0;
        }
        float fraction = this.allAppListSlidingPane.slideOffset;
        int baseColor = getBaseBackgroundColor();
        // Without a base color the alpha follows the slide position only
        if (baseColor == 0 && fraction > 0.0f) {
            baseColor = ColorUtils.blendARGB(baseColor, Color.BLACK, fraction);
            // Keeps the blended RGB and builds the alpha from the offset. For example, base 0,
            // fraction 0.5 and slide fraction 1 give black with alpha 127.
            return (baseColor & 16777215) | (((int) (255.0f * fraction * getSlideFraction(this.allAppListSlidingPane))) << 24);
        }
        // With base 0 and fraction 0, the blend stays 0 and getSlideAlpha returns 0, so the result
        // is 0 and draw adds no tint.
        baseColor = ColorUtils.blendARGB(baseColor, Color.BLACK, fraction);

        return (getSlideAlpha(allAppListSlidingPane) << 24) | (baseColor & 16777215);
    }

    /**
     * Computes 1 minus translationY over height, clamped only at zero. For example, translation
     * 500 of 1000 gives 0.5, and 1200 gives 0.
     */
    public final float getSlideFraction(InterruptibleAppListSlidingPaneLayout layout) {
        float fraction = this.slideFadeEnabled ? 1.0f - (layout.getTranslationY() / ((float) getHeight())) : 1f;
        return fraction > 0.0f ? fraction : 0.0f;
    }

    /**
     * Set by updateBackground to whether the panel alpha is above 0. While false, draw paints
     * neither wallpaper nor tint.
     */
    public boolean drawBackground;

    @Override
    public void draw(Canvas canvas) {
        if (this.drawBackground) {
            final WallpaperBitmap wallpaper = this.wallpaperBitmap;
            if (wallpaper != null) {
                try {
                    Rect srcRect = this.wallpaperSrcRect;
                    Rect dstRect = this.wallpaperDstRect;
                    WallpaperBlurHelper wallpaperHelper = this.wallpaperHelper;
                    Paint paint = this.wallpaperPaint;
                    int width = getWidth();
                    int height = getHeight();
                    // The helper fills srcRect with the part of the bitmap to show for this view
                    // size, presumably using the offset from setWallpaperOffset.
                    wallpaperHelper.computeSourceRect(srcRect, wallpaper, width, height);
                    dstRect.set(0, 0, width, height);
                    final int save = canvas.save();
                    // Takes the larger of the width and height ratios so the source covers the
                    // whole view. For example, view 1080x1920 and source 540x1200 give 2.0 versus
                    // 1.6, so the scale is 2.0.
                    float scale = ((float) dstRect.width()) / ((float) srcRect.width());
                    float heightScale = ((float) dstRect.height()) / ((float) srcRect.height());
                    if (!(scale > heightScale)) {
                        scale = heightScale;
                    }
                    canvas.scale(scale, scale);
                    // Moves the source's top-left corner to the origin after scaling.
                    canvas.translate(-((float) srcRect.left), -((float) srcRect.top));
                    try {
                        wallpaper.draw(canvas, srcRect, paint);
                    } finally {
                        // Restores the canvas even if the bitmap draw throws, so the tint and
                        // children are not drawn transformed.
                        canvas.restoreToCount(save);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The tint is painted over the wallpaper; 0 skips it.
            int tintColor = this.currentBackgroundColor;
            if (tintColor != 0) {
                canvas.drawColor(tintColor);
            }
        }
        super.draw(canvas);
    }

    /**
     * Returns the same position-based alpha as getSlideAlpha, scaled to 0..255 and clamped. For
     * example, translation 250 of height 1000 gives 191.
     */
    public final int getPanelAlpha() {
        View allAppListSlidingPane = this.allAppListSlidingPane;
        if (allAppListSlidingPane == null) {
            // This call throws, so the assignment after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("allAppListSlidingPane");
            allAppListSlidingPane = null;
        }

        if (allAppListSlidingPane.getVisibility() == View.GONE) {
            return 0;
        }
        float alpha = (!this.slideFadeEnabled) ? allAppListSlidingPane.getAlpha() : (1.0f - (allAppListSlidingPane.getTranslationY() / ((float) getHeight())));
        float scaled = alpha * 255.0f;
        if (scaled < 0.0f) {
            scaled = 0.0f;
        } else if (scaled > 255.0f) {
            scaled = 255.0f;
        }
        return (int) scaled;
    }

    /**
     * Called from each pane callback. The wallpaper paint's alpha doubles as the stored previous
     * panel alpha.
     */
    public final void updateBackground() {
        int prevBackgroundColor = currentBackgroundColor;
        final int currentBackgroundColor = computeBackgroundColor();
        this.currentBackgroundColor = currentBackgroundColor;

        final int prevAlpha = wallpaperPaint.getAlpha();
        final int panelAlpha = getPanelAlpha();
        // Updated on every call, even when nothing is invalidated.
        this.drawBackground = panelAlpha > 0;
        // Invalidates only when the tint or alpha changed, which avoids a redraw on every callback
        // with equal values.
        if (prevAlpha != panelAlpha || prevBackgroundColor != currentBackgroundColor) {
            wallpaperPaint.setAlpha(panelAlpha);
            invalidate();
        }
    }

    public final WallpaperBlurHelper wallpaperHelper = new WallpaperBlurHelper();

    /**
     * Only stores the offset; the next draw uses it.
     */
    public final void setWallpaperOffset(float xOffset, float yOffset) {
        this.wallpaperHelper.setOffset(xOffset, yOffset);
    }

    public final Rect wallpaperSrcRect = new Rect();
    public final Rect wallpaperDstRect = new Rect();

    /**
     * FILTER_BITMAP_FLAG smooths the scaled wallpaper.
     */
    public final Paint wallpaperPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public final WallpaperBitmap getWallpaperBitmap() {
        return wallpaperBitmap;
    }

    /**
     * Invalidates but does not recompute currentBackgroundColor, although the base color depends
     * on the bitmap. The tint catches up on the next updateBackground or setBackgroundColor.
     */
    public final void setWallpaperBitmap(final WallpaperBitmap wallpaperBitmap) {
        this.wallpaperBitmap = wallpaperBitmap;
        invalidate();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Expects a child with this id of this type. Without it, addPanelSlideListener fails.
        InterruptibleAppListSlidingPaneLayout view = findViewById(R.id.allAppListSlidingPane);
        allAppListSlidingPane = view;
        view.addPanelSlideListener(this);
        view.translationListener = this;
    }

    @Override
    public void onTranslationChanged(float translationY) {
        updateBackground();
    }

    /**
     * Bit 2 of the mask replaces attributeSet with null, and bit 4 replaces defStyleAttr with 0.
     */
    public AllAppsColorBackground(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, final DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        currentBackgroundColor = computeBackgroundColor();
        invalidate();
    }
}
