/*
 * Layout bar that draws a thin divider along its bottom edge, inset on both sides, on top of its
 * children. onSizeChanged computes the line's endpoints, and draw paints the line after super.draw
 * when drawLine is set. setLineAlpha scales a fraction by maxLineAlpha and redraws only when the
 * resulting alpha changes.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.math.MathKt;

import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;

public final class AllAppsMenuBar extends LinearLayoutCompat {
    public final float inset;
    public final Paint linePaint;
    public float lineStartX;
    public float lineStartY;
    public float lineEndX;
    public float lineEndY;
    public final float maxLineAlpha;
    public final float strokeWidth;
    public boolean drawLine;
    public int lineAlpha;

    /**
     * Default-argument entry: bit 2 of mask substitutes null for attributeSet, and bit 4
     * substitutes 0 for defStyleAttr.
     */
    public AllAppsMenuBar(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final void setCurrentLineAlpha(int alpha) {
        // Skips the redraw when the alpha is unchanged.
        if (this.lineAlpha != alpha) {
            this.lineAlpha = alpha;
            this.linePaint.setAlpha(this.lineAlpha);
            this.invalidate();
        }
    }

    public AllAppsMenuBar(Context context, AttributeSet attributeSet) {
        // Mask 4 makes defStyleAttr 0.
        this(context, attributeSet, 0, 4, null);
    }

    public AllAppsMenuBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.maxLineAlpha = 34.0f;
        this.drawLine = true;
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");
        // One density-independent pixel for the stroke and sixteen for each side inset, converted
        // to pixels.
        this.strokeWidth = resources.getDisplayMetrics().density * 1.0f;
        this.inset = resources.getDisplayMetrics().density * 16.0f;
        int textColor = ThemeUtils.resolveColor(context, android.R.attr.textColor);
        Paint paint = new Paint();
        // Keeps the theme text color's RGB with alpha zero, so the line is invisible until
        // setLineAlpha raises it. lineAlpha also starts at 0, so a call with fraction 0 changes
        // nothing.
        paint.setColor(textColor & 0xFFFFFF | 0);
        paint.setStrokeWidth(this.strokeWidth);
        this.linePaint = paint;
        // A view group without a background is marked not to draw, and then the overridden draw
        // may be bypassed and the line never painted.
        this.setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Children are drawn first, so the line sits on top of them.
        super.draw(canvas);
        if (this.drawLine) {
            canvas.drawLine(this.lineStartX, this.lineStartY, this.lineEndX, this.lineEndY, this.linePaint);
        }
    }

    public final boolean getDrawLine() {
        return this.drawLine;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float viewHeight = (float)this.getHeight();
        float inset = this.inset;
        float strokeWidth = this.strokeWidth;
        this.lineStartX = inset;
        // The line's y is one stroke width above the bottom, so the stroke, which is centred on y,
        // stays inside the view.
        float lineY = viewHeight - strokeWidth;
        this.lineStartY = lineY;
        this.lineEndX = (float)this.getWidth() - inset;
        this.lineEndY = lineY;
    }

    public final void setDrawLine(boolean drawLine) {
        if (this.drawLine != drawLine) {
            this.drawLine = drawLine;
            this.invalidate();
        }
    }

    public final void setLineAlpha(float fraction) {
        // Example: fraction 0.5 gives round(34 × 0.5) = 17. Fraction 10 gives 340, clamped to 255,
        // so fractions above 1 can exceed maxLineAlpha.
        int rounded = MathKt.roundToInt(this.maxLineAlpha * fraction);
        int clamped = rounded < 0 ? 0 : (rounded > 255 ? 255 : rounded);
        this.setCurrentLineAlpha(clamped);
    }
}
