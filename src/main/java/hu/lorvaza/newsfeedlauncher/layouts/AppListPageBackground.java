/*
 * Frame that paints a solid tint behind its content, with an opacity that follows the slide offset
 * of its sliding_pane child. After inflation it registers itself with that pane. Each open, close
 * or slide event recomputes the color from backgroundColor's RGB and the offset, and switches
 * drawing off while the color is zero. The pane is looked up in onFinishInflate, so computeColor
 * and setBackgroundColor throw if called before inflation finishes.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.appDrawer.AppListSlidingPaneLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.math.MathKt;

public final class AppListPageBackground extends FrameLayout implements AppListSlidingPaneLayout.PanelSlideListener {
    public AppListSlidingPaneLayout allAppListSlidingPane;
    public int backgroundColor;
    public int colorBackground;
    public boolean drawBlur;

    /**
     * Bit 2 in mask turns attributeSet into null, and bit 4 turns defStyleAttr into 0.
     */
    public AppListPageBackground(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final void setColorBackground(int color) {
        // Redraws only on an actual color change.
        if (this.colorBackground != color) {
            this.colorBackground = color;
            this.invalidate();
        }
    }

    private final void setDrawBlur(boolean drawBlur) {
        if (this.drawBlur != drawBlur) {
            this.drawBlur = drawBlur;
            // While there is nothing to paint, the view opts out of drawing, so draw is skipped.
            this.setWillNotDraw(!drawBlur);
            this.invalidate();
        }
    }

    public AppListPageBackground(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public AppListPageBackground(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        // The default is opaque black.
        this.backgroundColor = Color.BLACK;
    }

    public final int computeColor() {
        AppListSlidingPaneLayout appListSlidingPaneLayout = this.allAppListSlidingPane;
        // Throws UninitializedPropertyAccessException if onFinishInflate has not stored the pane
        // yet.
        if (appListSlidingPaneLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allAppListSlidingPane");
            appListSlidingPaneLayout = null;
        }
        float slideOffset = appListSlidingPaneLayout.slideOffset;
        int color = this.backgroundColor;
        // Alpha comes from slideOffset and RGB from backgroundColor, whose own alpha is dropped.
        // Example: offset 0.5 with black gives round(127.5) = 128, so 0x80000000; offset 0 with
        // black gives 0.
        return MathKt.roundToInt(slideOffset * 255.0f) << 24 | color & 0xFFFFFF;
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        if (this.drawBlur) {
            // Filled before super.draw, so the tint lies beneath the view's own background and
            // children.
            canvas.drawColor(this.colorBackground);
        }
        super.draw(canvas);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        View view = this.findViewById(R.id.sliding_pane);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.sliding_pane)");
        // The cast requires the sliding_pane view to be an AppListSlidingPaneLayout.
        AppListSlidingPaneLayout appListSlidingPaneLayout = (AppListSlidingPaneLayout)view;
        this.allAppListSlidingPane = appListSlidingPaneLayout;
        appListSlidingPaneLayout.addPanelSlideListener(this);
    }

    @Override
    public void onPanelClosed(View panel) {
        Intrinsics.checkNotNullParameter(panel, "panel");
        this.updateBackground();
    }

    @Override
    public void onPanelOpened(View panel) {
        Intrinsics.checkNotNullParameter(panel, "panel");
        this.updateBackground();
    }

    @Override
    public void onPanelSlide(AppListSlidingPaneLayout slidingLayout, View panel, float slideOffset) {
        Intrinsics.checkNotNullParameter(slidingLayout, "slidingLayout");
        Intrinsics.checkNotNullParameter(panel, "panel");
        this.updateBackground();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stores the color for computeColor instead of setting a View background, and leaves
        // drawBlur unchanged until the next panel event.
        this.backgroundColor = color;
        this.setColorBackground(this.computeColor());
    }

    public final void updateBackground() {
        this.setColorBackground(this.computeColor());
        // A color with every bit zero switches drawing off.
        this.setDrawBlur(this.colorBackground != 0);
    }
}
