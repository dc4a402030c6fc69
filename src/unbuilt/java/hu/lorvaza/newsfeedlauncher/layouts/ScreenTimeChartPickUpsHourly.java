/*
 * Lays out an hourly variant of the pick-ups chart that reuses the weekly chart's measuring and
 * drawing but centers each x label on a grid line instead of inside a column. getChartStartX moves
 * the chart's left edge right by half the first label's width, so that label, centered on the left
 * edge, stays inside the padding. The parent's measureChartRect then reserves at least the same
 * amount on the right.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ScreenTimeChartPickUpsHourly extends ScreenTimeChartPickUpsWeekly {

    @Override
    public void updateLabelPositions() {
        RectF chartRect = getChartRect();
        float width = chartRect.width();
        float height = chartRect.height();
        float top = chartRect.top;
        float left = chartRect.left;
        Rect tempRect = getTempRect();
        Paint textPaint = this.textPaint;
        String[] textX = getTextX();
        float[] gridX = this.gridX;
        int length = gridX.length;
        // gridX has one more entry than there are values, so the width is split into length - 1
        // steps; 24 values give 25 grid entries and, on a 480px chart, a 20px step.
        float step = width / (length - 1);
        int row = 0;
        int column = 0;
        while (column < length) {
            gridX[column] = left + (column * step);
            column++;
        }
        // Labels are centered on the grid lines
        float[] labelX = this.labelX;
        int labelCount = labelX.length;
        int labelIndex = 0;
        while (labelIndex < labelCount) {
            String label = textX[labelIndex];
            textPaint.getTextBounds(label, 0, label.length(), tempRect);
            // Label i is centered on gridX[i], so the first label starts half its width left of
            // chartRect.left.
            labelX[labelIndex] = (left + (labelIndex * step)) - (tempRect.width() / 2.0f);
            labelIndex++;
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom + fontMetrics.top;
        float[] gridY = this.gridY;
        float[] labelY = this.labelY;
        float rowHeight = height / 2.0f;
        int rowCount = labelY.length;
        while (row < rowCount) {
            // labelY counts up from the bottom while gridY counts down from the top, so label 0
            // lines up with gridY[2].
            labelY[row] = (top + (rowHeight * (2 - row))) - (fontHeight / 2.0f);
            gridY[row] = top + (rowHeight * row);
            row++;
        }
    }

    @Override
    public float getChartStartX() {
        float paddingStart = getPaddingStart();
        String label = getTextX()[0];
        Paint textPaint = this.textPaint;
        Rect tempRect = getTempRect();
        textPaint.getTextBounds(label, 0, label.length(), tempRect);
        return paddingStart + (tempRect.width() / 2.0f);
    }

    public ScreenTimeChartPickUpsHourly(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public /* synthetic */ ScreenTimeChartPickUpsHourly(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
    }

    public ScreenTimeChartPickUpsHourly(Context context, AttributeSet attributeSet) {
        // Mask 12 sets bits 4 and 8, so both style arguments become 0 while attributeSet is passed
        // through.
        this(context, attributeSet, 0, 0, 12, null);
    }
}
