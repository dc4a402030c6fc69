/*
 * Frame behind the all-apps pane that, while the pane is showing, paints a wallpaper bitmap and
 * then a color overlay under its children. After inflation it receives slide, open, close and
 * translation events from the sliding_pane child. Each event runs updateColor, which sets the
 * overlay color from computeBackgroundColor and the wallpaper paint's alpha from computeAlpha, and
 * switches drawing of both on or off when that alpha changes. Progress comes from the pane's
 * translationY relative to this view's height, or from the pane's alpha. The three compute methods
 * return 0 while the pane is GONE.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import wallpaper.WallpaperBlurHelper;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.appDrawer.AppListSlidingPaneLayout;

import utils.ColorUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import bitmap.WallpaperBitmap;

import androidx.core.os.TraceCompat;

public final class AllAppsColorBackground extends FrameLayout implements AppListSlidingPaneLayout.PanelSlideListener, InterruptibleSlidingPaneLayout.TranslationListener {
    public final Paint paint;
    public final WallpaperBlurHelper blurHelper;
    public final ColorDrawable colorDrawable;
    public final Rect dstRect;
    public final Rect srcRect;
    public InterruptibleSlidingPaneLayout allAppListSlidingPane;
    public boolean drawBlur;
    public WallpaperBitmap wallpaperBitmap;
    /**
     * Selects the progress source: translationY when true, the pane's alpha when false.
     */
    public boolean flingToOpenAllApps = true;
    public int backgroundColor;

    /**
     * Bit 2 of mask maps attributeSet to null, and bit 4 maps defStyleAttr to 0.
     */
    public AllAppsColorBackground(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final int getBaseBackgroundColor() {
        // With a wallpaper bitmap present the base color is 0, which sends computeBackgroundColor
        // into its separate branch.
        return this.wallpaperBitmap == null ? this.backgroundColor : 0;
    }

    private final void setDrawBlur(boolean drawBlur) {
        if (this.drawBlur != drawBlur) {
            this.drawBlur = drawBlur;
            this.invalidate();
        }
    }

    public AllAppsColorBackground(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public AllAppsColorBackground(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        // Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths the scaled wallpaper; updateColor
        // later sets the paint's alpha.
        this.paint = new Paint(2);
        this.blurHelper = new WallpaperBlurHelper();
        ColorDrawable colorDrawable = new ColorDrawable(0);
        // With this view as callback and verifyDrawable accepting the drawable, a setColor that
        // changes the color invalidates this view.
        colorDrawable.setCallback((Drawable.Callback)this);
        this.colorDrawable = colorDrawable;
        // Without this, a frame with no background would be marked not to draw, and none of its
        // own layers would be painted.
        this.setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        if (this.drawBlur) {
            WallpaperBitmap wallpaperBitmap = this.wallpaperBitmap;
            if (wallpaperBitmap != null) {
                try {
                    Rect src = this.srcRect;
                    Rect dst = this.dstRect;
                    WallpaperBlurHelper wallpaperBlurHelper = this.blurHelper;
                    Paint paint = this.paint;
                    int width = this.getWidth();
                    int height = this.getHeight();
                    // src goes to the helper with the view size before its dimensions are read
                    // below.
                    wallpaperBlurHelper.calculateRect(src, wallpaperBitmap, width, height);
                    dst.set(0, 0, width, height);
                    int saveCount = canvas.save();
                    float scaleX = (float)dst.width() / (float)src.width();
                    float scale = (float)dst.height() / (float)src.height();
                    // The larger ratio makes the source cover the view. Example: a 200 × 100
                    // source in a 400 × 400 view gives 2 and 4, so scale 4.
                    if (scaleX > scale) {
                        scale = scaleX;
                    }
                    canvas.scale(scale, scale);
                    canvas.translate((float)(-src.left), (float)(-src.top));
                    try {
                        wallpaperBitmap.draw(canvas, src, paint);
                    }
                    finally {
                        canvas.restoreToCount(saveCount);
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // The overlay sits above the wallpaper. It is drawn only while drawBlur is set, and it
            // needs bounds from onSizeChanged because a ColorDrawable fills only its bounds.
            this.colorDrawable.draw(canvas);
        }
        super.draw(canvas);
    }

    public final int getBackgroundAlpha() {
        boolean hidden;
        InterruptibleSlidingPaneLayout interruptibleSlidingPaneLayout = this.allAppListSlidingPane;
        if (interruptibleSlidingPaneLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allAppListSlidingPane");
            interruptibleSlidingPaneLayout = null;
        }
        if (interruptibleSlidingPaneLayout.getVisibility() == 8) {
            hidden = true;
        } else {
            hidden = false;
        }
        if (hidden) {
            return 0;
        }
        // Example in fling mode: a translationY of half the height gives progress 0.5, and a base
        // alpha of 204 then yields 102.
        float progress = !this.flingToOpenAllApps ? interruptibleSlidingPaneLayout.getAlpha() : 1.0f - interruptibleSlidingPaneLayout.getTranslationY() / (float)this.getHeight();
        // Alpha byte of the base color, which is 0 whenever a wallpaper bitmap is set.
        int baseAlpha = this.getBaseBackgroundColor() >> 24 & 255;
        return (int)(progress * (float)baseAlpha);
    }

    public final int computeBackgroundColor() {
        InterruptibleSlidingPaneLayout interruptibleSlidingPaneLayout = this.allAppListSlidingPane;
        if (interruptibleSlidingPaneLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allAppListSlidingPane");
            interruptibleSlidingPaneLayout = null;
        }
        boolean hidden = interruptibleSlidingPaneLayout.getVisibility() == 8;
        if (hidden) {
            return 0;
        }
        float slideOffset = interruptibleSlidingPaneLayout.slideOffset;
        int baseColor = this.getBaseBackgroundColor();
        // Taken when a wallpaper is set or backgroundColor is 0, and the pane has slid at all.
        if (baseColor == 0 && slideOffset > 0.0f) {
            // Example: backgroundColor alpha 255, slideOffset 0.5 and slide progress 1 give 127.5,
            // truncated to 127 for the top byte.
            float alpha = (float)(this.backgroundColor >> 24 & 255) * slideOffset * this.getSlideProgress();
            // The mask 0xFF000000 (-16777216) keeps only the shifted alpha byte. The low 24 bits
            // come from ColorUtils' blend of the base color with opaque black at slideOffset.
            return -16777216 & (int)alpha << 24 | ColorUtils.ColorUtilsImpl.blend(slideOffset, baseColor, -16777216) & 0xFFFFFF;
        }
        int backgroundAlpha = this.getBackgroundAlpha();
        // Otherwise the alpha comes from getBackgroundAlpha and the RGB from the same blend.
        return backgroundAlpha << 24 | ColorUtils.ColorUtilsImpl.blend(slideOffset, baseColor, -16777216) & 0xFFFFFF;
    }

    public final float getSlideProgress() {
        boolean flingToOpen = this.flingToOpenAllApps;
        float progress = 1.0f;
        if (flingToOpen) {
            InterruptibleSlidingPaneLayout interruptibleSlidingPaneLayout = this.allAppListSlidingPane;
            if (interruptibleSlidingPaneLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("allAppListSlidingPane");
                interruptibleSlidingPaneLayout = null;
            }
            // Example: a translationY of three quarters of the height leaves 0.25.
            progress = 1.0f - interruptibleSlidingPaneLayout.getTranslationY() / (float)this.getHeight();
        }
        // Negative values become 0, and so does NaN, as from a zero height with zero translation.
        return !(progress > 0.0f) ? 0.0f : progress;
    }

    public final int computeAlpha() {
        boolean hidden;
        InterruptibleSlidingPaneLayout interruptibleSlidingPaneLayout = this.allAppListSlidingPane;
        if (interruptibleSlidingPaneLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allAppListSlidingPane");
            interruptibleSlidingPaneLayout = null;
        }
        if (interruptibleSlidingPaneLayout.getVisibility() == 8) {
            hidden = true;
        } else {
            hidden = false;
        }
        if (hidden) {
            return 0;
        }
        float progress = !this.flingToOpenAllApps ? interruptibleSlidingPaneLayout.getAlpha() : 1.0f - interruptibleSlidingPaneLayout.getTranslationY() / (float)this.getHeight();
        // Example: progress 0.5 gives 127.5, which the int cast truncates to 127. The result
        // always stays within 0..255.
        float alpha = progress * 255.0f;
        if (alpha < 0.0f) {
            alpha = 0.0f;
        } else {
            float maxAlpha;
            if (alpha > (maxAlpha = 255.0f)) {
                alpha = maxAlpha;
            }
        }
        return (int)alpha;
    }

    public final void updateColor() {
        this.colorDrawable.setColor(this.computeBackgroundColor());
        int oldAlpha = this.paint.getAlpha();
        int newAlpha = this.computeAlpha();
        this.paint.setAlpha(newAlpha);
        // drawBlur and the extra invalidate follow only alpha changes; a change of color alone
        // redraws through the drawable callback.
        if (oldAlpha != newAlpha) {
            // Any alpha above 0 switches on drawing of both the wallpaper and the overlay.
            this.setDrawBlur((float)newAlpha > 0.0f);
            this.invalidate();
        }
    }

    public final WallpaperBitmap getWallpaperBitmap() {
        return this.wallpaperBitmap;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The sliding_pane child must be an InterruptibleSlidingPaneLayout, and it is stored
        // before any update can read it.
        InterruptibleSlidingPaneLayout interruptibleSlidingPaneLayout = (InterruptibleSlidingPaneLayout)this.findViewById(R.id.sliding_pane);
        Intrinsics.checkNotNullExpressionValue(interruptibleSlidingPaneLayout, "allAppListSlidingPane");
        this.allAppListSlidingPane = interruptibleSlidingPaneLayout;
        interruptibleSlidingPaneLayout.addPanelSlideListener(this);
        interruptibleSlidingPaneLayout.setTranslationListener$app_beta(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The trace section is ended in finally, so begin and end stay paired even if
            // measuring throws.
            TraceCompat.beginSection("all-apps-measure");
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        finally {
            TraceCompat.endSection();
        }
    }

    @Override
    public void onPanelClosed(View panel) {
        Intrinsics.checkNotNullParameter(panel, "panel");
        this.updateColor();
    }

    @Override
    public void onPanelOpened(View panel) {
        Intrinsics.checkNotNullParameter(panel, "panel");
        this.updateColor();
    }

    @Override
    public void onPanelSlide(AppListSlidingPaneLayout slidingLayout, View panel, float slideOffset) {
        Intrinsics.checkNotNullParameter(slidingLayout, "slidingLayout");
        Intrinsics.checkNotNullParameter(panel, "panel");
        this.updateColor();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        // The overlay starts with empty bounds, so it is given the full measured size here.
        this.colorDrawable.setBounds(0, 0, measuredWidth, measuredHeight);
    }

    @Override
    public void onTranslationChanged(float translation) {
        this.updateColor();
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        // Needs the pane from onFinishInflate. The View background is left untouched, and the
        // paint alpha and drawBlur wait for the next updateColor.
        this.colorDrawable.setColor(this.computeBackgroundColor());
    }

    public final void setFlingToOpenAllApps(boolean flingToOpenAllApps) {
        // Takes effect on the next updateColor; nothing is recomputed here.
        this.flingToOpenAllApps = flingToOpenAllApps;
    }

    public final void setWallpaperBitmap(WallpaperBitmap wallpaperBitmap) {
        // This changes the base color, but the overlay color is recomputed only on the next
        // updateColor.
        this.wallpaperBitmap = wallpaperBitmap;
        this.invalidate();
    }

    public final void updateBlurOffset(float offsetX, float offsetY) {
        // Only forwards the offset to the helper; no redraw is requested.
        this.blurHelper.setOffset(offsetX, offsetY);
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        Intrinsics.checkNotNullParameter(who, "who");
        // Claiming colorDrawable lets its invalidations reach this view.
        if (Intrinsics.areEqual(this.colorDrawable, who) || super.verifyDrawable(who)) {
            return true;
        }
        return false;
    }
}
