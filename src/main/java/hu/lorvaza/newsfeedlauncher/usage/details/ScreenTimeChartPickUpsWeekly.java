/*
 * Draws a bar chart of pick-up counts with one column per entry, three horizontal grid lines,
 * vertical column dividers, captions under the columns and scale labels on the right. setValues
 * copies the entries into the per-column arrays and picks an even scale top. It then runs
 * updateBars, which measures the scale labels, fixes chartBounds and rebuilds each bar path, and
 * layoutLabels, which places grid lines and labels inside those bounds. draw only reads these
 * precomputed arrays, and size or layout-direction changes rerun the same two steps. With more
 * than seven columns, draw shows only every sixth divider and caption.
 */
package hu.lorvaza.newsfeedlauncher.usage.details;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.NoSuchElementException;

import hu.lorvaza.fonts.Tintable;
import hu.lorvaza.fonts.ViewAttributeLoader;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.drawing.RoundedPathDrawer;
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;
import hu.lorvaza.newsfeedlauncher.usage.PickUpCount;
import kotlin.collections.ArraysKt;

public class ScreenTimeChartPickUpsWeekly extends View implements Tintable {

    public final Paint barPaint;
    public final Paint labelPaint;
    public final Paint gridPaint;

    public final float textSize;
    public final int labelPadding;
    public final float barRadius;

    public final String[] yLabels;
    public final float[] yLabelY;
    public final float[] gridY;

    /**
     * Per-column state, all sized to the column count: barPaths holds each bar shape relative to
     * its own top-left corner, values the raw counts and xLabels the captions. resize swaps in new
     * arrays when the count changes.
     */
    public Path[] barPaths;
    public String[] xLabels;
    public float[] values;

    /**
     * gridX has one entry more than there are columns because it holds every column edge, both
     * outer ones included; xLabelX holds the left x of each centered caption.
     */
    public float[] gridX;
    public float[] xLabelX;

    /**
     * Plot area inside the padding and label space, filled by computeBounds; maxValueY is the
     * count that maps to its top edge, starting at 24 and, after setValues, always an even number
     * of at least 8.
     */
    public final RectF chartBounds;
    public int maxValueY;

    @ColorInt
    public int tintColor;

    /**
     * Widest scale label in pixels, set by updateBars and read by computeBounds to reserve the
     * strip right of the chart.
     */
    public int maxLabelWidth;

    public ScreenTimeChartPickUpsWeekly(
            @NonNull Context context,
            @Nullable AttributeSet attrs
    ) {
        this(context, attrs, 0, 0);
    }

    public ScreenTimeChartPickUpsWeekly(@NonNull Context context,
                                        @Nullable AttributeSet attrs,
                                        int defStyleAttr,
                                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The isInEditMode calls here discard their result and have no effect on construction.
        // Seven empty columns until setValues supplies data; resize replaces these arrays when the
        // count differs.
        values = new float[7];
        maxValueY = 24;

        chartBounds = new RectF();

        textSize = getResources().getDimension(R.dimen.widget_screen_time_text_size);
        labelPadding = getResources().getDimensionPixelSize(R.dimen.widget_screen_time_text_padding);

        barRadius = getResources().getDimension(R.dimen.widget_screen_time_chart_corner);

        barPaths = new Path[7];
        for (int i = 0, length = barPaths.length; i < length; i++) {
            barPaths[i] = new Path();
        }

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.WHITE);

        yLabels = new String[3];
        for (int i = 0, length = yLabels.length; i < length; i++) {
            yLabels[i] = "";
        }

        xLabels = new String[7];
        for (int i = 0, length = xLabels.length; i < length; i++) {
            xLabels[i] = "";
        }


        yLabelY = new float[yLabels.length];
        gridY = new float[yLabels.length];

        xLabelX = new float[xLabels.length];
        gridX = new float[xLabels.length + 1];

        tintColor = ThemeUtils.resolveColor(context, R.attr.colorAccent);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.widget_screen_time_line_stroke_width));
        labelPaint.setTextSize(textSize);
        // Must follow the paint creation above, because setTintColor writes into all three paints.
        setTintColor(tintColor);

        ViewAttributeLoader.loadAttributes(this, attrs);

        // Fills the scale labels for the initial maxValueY of 24, giving 0, 12 and 24.
        updateYLabels();
    }


    /**
     * Reallocates the per-column arrays only when the entry count changes; new arrays start with
     * zero values, empty captions and empty paths, while a matching count keeps the old arrays so
     * setValues overwrites them in place.
     */
    private final void resize(int length) {
        if (xLabels.length != length) {
            xLabels = new String[length];

            for (int i = 0, size = xLabels.length; i < size; i++) {
                xLabels[i] = "";
            }

            values = new float[length];

            // One grid line more than columns, as in the initial layout
            gridX = new float[length + 1];
            xLabelX = new float[length];
            barPaths = new Path[length];

            for (int i = 0, size = barPaths.length; i < size; i++) {
                barPaths[i] = new Path();
            }
        }
    }

    public final void setValues(@NonNull final List<PickUpCount> newValues) {
        // An empty list is ignored and leaves the previous chart as it was.
        if (newValues.isEmpty()) {
            return;
        }

        resize(newValues.size());

        final String[] labels = xLabels;
        final float[] values = this.values;

        // Largest count in the list; it becomes the scale once setMaxValueY rounds it.
        int maxValueY = 0;
        final int size = newValues.size();
        for (int i = 0; i < size; i++) {
            final PickUpCount usageItem = newValues.get(i);

            labels[i] = usageItem.label;
            if (usageItem.count > maxValueY) {
                maxValueY = usageItem.count;
            }

            values[i] = usageItem.count;
        }

        // In right-to-left layout the arrays are reversed so the first entry ends up in the
        // rightmost column.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            ArraysKt.reverse(labels);
            ArraysKt.reverse(values);
        }

        setMaxValueY(maxValueY);

        // updateBars must run before layoutLabels because it recomputes chartBounds, which
        // layoutLabels reads.
        updateBars();
        layoutLabels();
        invalidate();
    }

    /**
     * Turns the largest count into an even scale top strictly above it, with 8 as the minimum, so
     * maxValueY / 2 in updateYLabels is exact and the middle line gets a whole-number label.
     * Examples: 0 becomes 6, then 8; 13 becomes 14; 20 becomes 22.
     */
    private final void setMaxValueY(int value) {
        if (value < 6) {
            value = 6;
        }

        if (value % 2 == 0) {
            value = value + 2;
        } else {
            value = value + 1;
        }

        this.maxValueY = value;
    }

    private final void updateBars() {
        final Paint paint = labelPaint;
        final Rect bounds = textBounds;

        // The labels are refreshed before they are measured, so the width reserved for them
        // follows the current scale.
        updateYLabels();

        final String[] labels = yLabels;
        if (labels.length == 0) {
            throw new NoSuchElementException();
        }

        // Maximum width over the scale labels, measured from the label paint's ink bounds.
        int maxLabelWidth = measureTextWidth(labels[0], paint, bounds);
        for (int i = 1, labelsLength = labels.length; i < labelsLength; i++) {
            final String label = labels[i];
            final int labelWidth = measureTextWidth(label, paint, bounds);
            if (maxLabelWidth < labelWidth) {
                maxLabelWidth = labelWidth;
            }
        }

        this.maxLabelWidth = maxLabelWidth;

        final RectF chartRect = chartBounds;
        computeBounds(chartRect);

        final float chartWidth = chartRect.width();
        final float chartHeight = chartRect.height();

        final float barRadius = this.barRadius;

        // Bar height scales linearly: with a 140 px plot and maxValueY 14, each pick-up adds 10
        // px.
        final float columnWidth = chartWidth / xLabels.length;
        final float unitHeight = chartHeight / maxValueY;

        final float[] values = this.values;
        final Path[] barPaths = this.barPaths;
        for (int i = 0, size = barPaths.length; i < size; i++) {
            final Path barPath = barPaths[i];
            barPath.reset();

            final float barHeight = unitHeight * values[i];

            // Bars shorter than the corner radius keep the empty path left by reset, and draw
            // skips empty paths.
            if (barHeight < barRadius) {
                continue;
            }

            // The bar takes 60% of its column; draw shifts it 20% in, leaving equal 20% margins on
            // both sides.
            final float barRight = 0.6f * columnWidth;

            // The path is built at the origin with barRadius for two corner radii and zero for the
            // other two, so draw must translate the canvas to the bar's top-left corner first.
            RoundedPathDrawer.addRoundedRect(barPath, barRight,
                    barHeight, barRadius, barRadius, 0f, 0f);
        }
    }

    /**
     * Reserves room on the right for the scale labels and at the bottom for one row of captions.
     * Example: a 400×200 view with no padding, labelPadding 8, textSize 30 and widest label 20
     * gives left 0, top 15, right 400 - (0 + 20 + 8) = 372 and bottom 200 - 45 - 8 = 147.
     */
    public void computeBounds(@NonNull RectF outBounds) {
        final float textSize = this.textSize;
        final int labelPadding = this.labelPadding;

        final int paddingStart = getPaddingStart();
        final float chartLeft = getChartStartX();
        final int paddingEnd = getPaddingEnd();

        final float labelWidth = this.maxLabelWidth;
        // Extra left inset from an overriding getChartStartX, which the right strip is made at
        // least as wide as; with the getChartStartX here it is zero.
        final float maxWidthRight = chartLeft - paddingStart;

        // Right
        final float rightBounds =
                paddingEnd + ((labelWidth > maxWidthRight) ? labelWidth : maxWidthRight) + labelPadding;

        // Bottom
        final float top = getPaddingTop() + 0.5f * textSize;
        final float bottom = getMeasuredHeight() - top - getPaddingBottom()
                - 1.5f * textSize - labelPadding + top;

        outBounds.set(chartLeft, top, getMeasuredWidth() - chartLeft - rightBounds + chartLeft, bottom);
    }

    public final Rect textBounds = new Rect();

    /**
     * Returns the width of the text's ink bounds, which can differ from its advance width; the
     * rectangle is also left in outBounds, for which callers here pass the shared textBounds.
     */
    public final int measureTextWidth(@NonNull final String text, @NonNull final Paint paint,
                                      @NonNull final Rect outBounds) {
        paint.getTextBounds(text, 0, text.length(), outBounds);
        return outBounds.width();
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        final RectF chartBounds = this.chartBounds;

        final float boundsWidth = chartBounds.width();
        final float boundsHeight = chartBounds.height();

        final float yOffset = chartBounds.top;
        final float xOffset = chartBounds.left;

        // Draw grid
        final float[] gridY = this.gridY;
        Paint gridPaint = this.gridPaint;
        for (float gridItemY : gridY) {
            canvas.drawLine(xOffset, gridItemY, xOffset + boundsWidth, gridItemY, gridPaint);
        }

        final float[] gridX = this.gridX;
        // With more than seven columns only every sixth divider is drawn: 31 columns give 32 edges
        // and loop lines at indexes 0, 6, 12, 18, 24 and 30.
        int skipStep = (gridX.length > 8) ? 6 : 1;
        int gridIndexLastItem = ArraysKt.getLastIndex(gridX);

        for (int i = 0, length = gridX.length; i < length; i += skipStep) {
            final float gridItemX = gridX[i];

            // The last edge is skipped here because it is drawn once below.
            if (gridIndexLastItem != i) {
                canvas.drawLine(gridItemX, yOffset, gridItemX, yOffset + boundsHeight, gridPaint);
            }
        }

        // The closing vertical line is drawn regardless of the skip step
        final float lastGridX = ArraysKt.last(gridX);
        canvas.drawLine(lastGridX, yOffset, lastGridX,
                yOffset + boundsHeight, gridPaint);

        final Path[] barPaths = this.barPaths;

        final float baseWidth = boundsWidth / barPaths.length;
        final float baseHeight = boundsHeight / maxValueY;

        final float[] values = this.values;
        final Paint barPaint = this.barPaint;

        for (int i = 0, size = barPaths.length; i < size; i++) {
            // Zero counts, and bars too short for their corners, are skipped.
            if (values[i] == 0.0f) {
                continue;
            }

            final Path path = barPaths[i];

            if (path.isEmpty()) {
                continue;
            }

            // Top of the bar: the plot bottom minus the same height used when the path was built.
            final float valueY = yOffset + boundsHeight - baseHeight * values[i];

            // Save and restore keep this translation from carrying over to the next bar or to the
            // labels.
            final int checkpoint = canvas.save();

            canvas.translate(xOffset + (i + 0.19999999f) * baseWidth,
                    valueY);

            try {
                canvas.drawPath(path, barPaint);
            } finally {
                canvas.restoreToCount(checkpoint);
            }
        }

        final float[] xLabelX = this.xLabelX;
        final String[] xLabels = this.xLabels;

        final Paint labelPaint = this.labelPaint;
        final Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // The caption row sits one text size below the plot; subtracting the mean of the font's
        // top and bottom centers the glyphs vertically on that line.
        final float baseLabelY =
                yOffset + boundsHeight + textSize - (fontMetrics.bottom + fontMetrics.top) / 2f;

        // Same thinning as the dividers: beyond seven columns only every sixth caption is drawn,
        // starting with the first.
        final int step = (xLabelX.length > 7) ? 6 : 1;

        for (int i = 0, size = xLabelX.length; i < size; i += step) {
            final float labelX = xLabelX[i];
            final String item = xLabels[i];
            // Empty captions, which resize fills in, are not drawn.
            if (item.length() > 0) {
                canvas.drawText(item,
                        labelX,
                        baseLabelY,
                        labelPaint);
            }
        }

        // Scale labels share one x just right of the plot, inside the strip computeBounds
        // reserved.
        final float yLabelX = xOffset + boundsWidth + labelPadding;
        final float[] yLabelY = this.yLabelY;
        final String[] yLabels = this.yLabels;

        for (int i = 0, size = yLabelY.length; i < size; i++) {
            final float labelY = yLabelY[i];
            canvas.drawText(yLabels[i],
                    yLabelX,
                    labelY,
                    labelPaint);
        }
    }

    /**
     * Positions grid lines and labels inside chartBounds, so updateBars must have run first. Edges
     * are evenly spaced: a 350 px plot with 7 columns puts gridX at left + 0, 50, ..., 350, and
     * each caption is centered in its 50 px column.
     */
    public void layoutLabels() {
        final RectF chartBounds = this.chartBounds;

        final float boundsWidth = chartBounds.width();
        final float boundsHeight = chartBounds.height();

        final float startY = chartBounds.top;
        final float startX = chartBounds.left;

        final Rect textBounds = this.textBounds;

        final Paint labelPaint = this.labelPaint;
        final String[] xLabels = this.xLabels;

        // Calculate grid positions
        float gridStepX = boundsWidth / (gridX.length - 1);

        for (int i = 0, size = gridX.length; i < size; i++) {
            gridX[i] = startX + i * gridStepX;
        }

        // Calculate labels x positions
        final float[] xLabelX = this.xLabelX;
        final float labelsStepX = boundsWidth / xLabels.length;

        for (int i = 0, size = xLabelX.length; i < size; i++) {
            xLabelX[i] = startX + (i + 0.5f) * labelsStepX -
                    measureTextWidth(xLabels[i], labelPaint, textBounds) / 2.0f;
        }

        final Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // Half the sum of the font's top and bottom is the glyphs' vertical center relative to the
        // baseline; subtracting it centers a label on a given y.
        final float offsetLabelY = (fontMetrics.bottom + fontMetrics.top) / 2f;

        final float halfStepY = boundsHeight / 2f;

        final float[] yLabelY = this.yLabelY;
        final float[] gridY = this.gridY;

        // Three evenly spaced rows: gridY runs top, middle, bottom while yLabelY runs in reverse,
        // so label 0 sits on the bottom line and the scale top on the top line.
        for (int i = 0, length = yLabelY.length; i < length; i++) {
            yLabelY[i] = startY + halfStepY * (2 - i) - offsetLabelY;
            gridY[i] = startY + halfStepY * i;
        }

    }

    /**
     * Labels are 0, half the scale and the full scale; with maxValueY 14 they read 0, 7 and 14.
     */
    public final void updateYLabels() {
        int maxValueY = this.maxValueY;

        final String[] yLabels = this.yLabels;
        for (int i = 0, length = yLabels.length; i < length; i++) {
            yLabels[i] = String.valueOf((maxValueY / 2) * i);
        }
    }

    public float getChartStartX() {
        return getPaddingStart();
    }

    @ColorInt
    public final int getTintColor() {
        return tintColor;
    }

    /**
     * Keeps the width the superclass measured but takes the height straight from the spec size,
     * whatever its mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int containerHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), containerHeight);
    }

    /**
     * Last layout direction seen by onRtlPropertiesChanged; it starts at 0,
     * View.LAYOUT_DIRECTION_LTR, so a first right-to-left notice reverses the arrays.
     */
    public int layoutDirection;

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        // Reversing only on an actual change stops repeated notices from flipping the columns back
        // and forth; bars and positions are then rebuilt for the new order.
        if (this.layoutDirection != layoutDirection) {
            this.layoutDirection = layoutDirection;
            ArraysKt.reverse(xLabels);
            ArraysKt.reverse(values);

            updateBars();
            layoutLabels();
            invalidate();
        }
    }

    /**
     * Bounds depend on the measured size, so bars and positions are recomputed whenever it
     * changes.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateBars();
        layoutLabels();
    }

    /**
     * Bars get the full tint; labels and grid keep its RGB but take a fixed alpha, 0x89 (about 54%
     * opaque) and 0x50 (about 31%).
     */
    public final void setTintColor(@ColorInt int tintColor) {
        this.tintColor = tintColor;

        barPaint.setColor(tintColor);
        labelPaint.setColor(0x89000000 | (tintColor & 0x00FFFFFF));
        gridPaint.setColor(0x50000000 | (tintColor & 0x00FFFFFF));

        invalidate();
    }

    /**
     * Only the label paint draws text; positions measured with the previous typeface stay until
     * updateBars and layoutLabels next run.
     */
    @Override // from Tintable
    public void setTypeface(@NonNull Typeface typeface) {
        labelPaint.setTypeface(typeface);
    }
}
