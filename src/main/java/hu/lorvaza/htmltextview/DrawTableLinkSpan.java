/*
 * Replacement span that hides the spanned characters and draws tableLinkText in their place as
 * outlined, anti-aliased text in textColor. During layout, getSize runs before draw. It sizes the
 * span to the text's width under the incoming paint and copies that paint's text size into
 * textSize, so draw renders at the surrounding text's size. newInstance copies the three settings
 * into a fresh span.
 */
package hu.lorvaza.htmltextview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DrawTableLinkSpan extends ReplacementSpan {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public String tableLinkText = "";
    public float textSize = 80.0f;
    /**
     * 0xFF0000FF, opaque blue in ARGB.
     */
    public int textColor = Color.BLUE;

    public static final class Companion {
        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(paint, "paint");
        // A fresh Paint on each call leaves the passed paint untouched, and STROKE style draws
        // glyph outlines rather than filled letters.
        Paint linkPaint = new Paint();
        linkPaint.setStyle(Paint.Style.STROKE);
        linkPaint.setColor(this.textColor);
        linkPaint.setAntiAlias(true);
        linkPaint.setTextSize(this.textSize);
        // The baseline is placed on the line's bottom edge rather than on y.
        canvas.drawText(this.tableLinkText, x, (float) bottom, linkPaint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Intrinsics.checkNotNullParameter(paint, "paint");
        Intrinsics.checkNotNullParameter(text, "text");
        // Measured with the caller's paint, not with textSize. An empty tableLinkText gives width
        // 0, and fontMetricsInt is left as passed, so the line height is unchanged.
        int width = (int) paint.measureText(this.tableLinkText, 0, this.tableLinkText.length());
        // Once the span is laid out, this overwrites any value set through setTextSize.
        this.textSize = paint.getTextSize();
        return width;
    }

    public final DrawTableLinkSpan newInstance() {
        DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
        drawTableLinkSpan.tableLinkText = this.tableLinkText;
        drawTableLinkSpan.textSize = this.textSize;
        drawTableLinkSpan.textColor = this.textColor;
        return drawTableLinkSpan;
    }

    public final String getTableLinkText() {
        return this.tableLinkText;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final float getTextSize() {
        return this.textSize;
    }

    public final void setTableLinkText(String tableLinkText) {
        Intrinsics.checkNotNullParameter(tableLinkText, "<set-?>");
        this.tableLinkText = tableLinkText;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
