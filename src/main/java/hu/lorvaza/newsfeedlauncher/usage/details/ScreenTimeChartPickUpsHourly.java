/*
 * Hourly variant of the weekly pick-ups chart that overrides only label placement and the chart's
 * start x. layoutLabels spaces vertical grid lines evenly across the inherited chartBounds,
 * however many entries gridX holds, and centers each x label on its line. It then splits the
 * height into two halves for three horizontal lines. getChartStartX indents the chart by half the
 * first x label's width.
 */
package hu.lorvaza.newsfeedlauncher.usage.details;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public final class ScreenTimeChartPickUpsHourly extends ScreenTimeChartPickUpsWeekly {
    public ScreenTimeChartPickUpsHourly(Context context,
                                        @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public ScreenTimeChartPickUpsHourly(Context context,
                                        @Nullable AttributeSet attrs,
                                        int defStyleAttr,
                                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void layoutLabels() {
        final RectF rect = this.chartBounds;
        final float rectWidth = rect.width();
        final float rectHeight = rect.height();
        final float rectTop = rect.top;
        final float rectLeft = rect.left;
        final Rect textBounds = this.textBounds;
        final Paint labelPaint = this.labelPaint;
        final String[] xLabels = this.xLabels;

        final float[] gridX = this.gridX;
        // If gridX held five entries, a 240 px wide chart would space them 60 px apart, with the
        // first and last on the edges.
        final float singleGapXAxis = rectWidth / (gridX.length - 1);
        for (int i = 0, j = gridX.length; i < j; i++) {
            gridX[i] = rectLeft + i * singleGapXAxis;
        }

        final float[] xLabelX = this.xLabelX;
        for (int i = 0, j = xLabelX.length; i < j; i++) {
            final float xPos = rectLeft + i * singleGapXAxis;
            // Each x label is centered on its position; this assumes xLabelX has no more entries
            // than xLabels and the grid spacing covers them.
            final float fontWidth = measureTextWidth(xLabels[i], labelPaint, textBounds);
            xLabelX[i] = xPos - fontWidth / 2f;
        }

        final Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        final float textHeight = metrics.bottom + metrics.top;
        final float singleGapYAxis = rectHeight / 2f;

        final float[] yLabelY = this.yLabelY;
        final float[] gridY = this.gridY;

        for (int i = 0, j = yLabelY.length; i < j; i++) {
            // The fixed 2 matches splitting the height in halves: i = 0 gets the bottom label and
            // i = 2 the top, while grid lines run top to bottom.
            final float yPos = rectTop + (2 - i) * singleGapYAxis;
            yLabelY[i] = yPos - textHeight / 2;
            gridY[i] = rectTop + i * singleGapYAxis;
        }
    }

    @Override
    public float getChartStartX() {
        // Half the first label's width keeps that label, centered on the first grid line, inside
        // the start padding.
        final float xLabelWidth = measureTextWidth(xLabels[0], this.labelPaint, this.textBounds);
        return this.getPaddingStart() + xLabelWidth / 2f;
    }
}
