/*
 * Draws a numbered-list label such as "3." in the leading margin of a list item and reserves room
 * for it. The label is fixed when the span is built; drawLeadingMargin paints it only on the line
 * where the span begins, and getLeadingMargin sets how far the text is pushed right.
 */
package hu.lorvaza.htmltextview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Bullet number class to display numbered list items
 *
 * @param indent The initial indentation.
 */
public final class NumberSpan extends BulletSpan {

    public static final Companion companion = new Companion(null);
    public final int indent;
    public final String label;

    public NumberSpan(int indent, int number) {
        super();
        this.indent = indent;
        // Number 3 becomes the label "3.".
        this.label = number + ".";
    }

    @Override
    public void drawLeadingMargin(
            Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text,
            int start, int end, boolean first, Layout layout) {
        // Wrapped lines of the same item start past the span start, so they get no label.
        if (((Spanned) text).getSpanStart(this) == start) {
            Style prevStyle = paint.getStyle();
            // The paint is shared with text drawing, so its style is forced to FILL here and put
            // back below.
            paint.setStyle(Style.FILL);
            if (canvas.isHardwareAccelerated()) {
                canvas.save();
                canvas.drawText(this.label, (float) (x + dir), (float) baseline, paint);
                canvas.restore();
            } else {
                // Without hardware acceleration the label is placed at the line's vertical
                // midpoint, e.g. top 0 and bottom 40 give y = 20.
                canvas.drawText(this.label, (float) (x + dir), (top + bottom) / 2.0f, paint);
            }

            paint.setStyle(prevStyle);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // These values are written after the superclass's data, so a reader must take them in that
        // order.
        dest.writeInt(this.indent);
        dest.writeString(this.label);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The `first` flag is ignored, so every line gets the same margin, e.g. indent 10 gives
        // 30.
        return this.indent + 20;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
