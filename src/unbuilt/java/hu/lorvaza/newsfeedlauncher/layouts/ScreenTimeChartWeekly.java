/*
 * A seven-column bar chart of hours per day. It draws three horizontal grid lines, eight vertical
 * ones, day labels under the columns and hour labels past the end of the chart. setValues copies
 * the entries, picks a 6, 12 or 24 hour scale, and then rebuilds the bar paths and label
 * positions; onLayout repeats those two steps after every layout. updateBarPaths has to run before
 * updateLabelPositions, because it measures the hour labels and fills chartRect, which the second
 * step reads. draw only reads these cached arrays and paths. In the layout editor the chart shows
 * random bars and the names of the last seven days.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import hu.lorvaza.newsfeedlauncher.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.random.Random;
import kotlin.random.RandomKt;

import screentime.TimeStampEntry;

import theme.ThemeUtils;

import utils.DateFormatter;
import utils.RoundedPathDrawer;

public final class ScreenTimeChartWeekly extends View {

    public static final class Companion {
        public Companion() {
        }

    }

    public static final Companion Companion;
    /**
     * Hours at the top of the chart. It starts at 24 to match the 0/12/24 labels set in the
     * constructor.
     */
    public float maxValueY;
    /**
     * Width in pixels of the widest hour label; computeChartRect reserves this space at the end
     * side.
     */
    public int maxLabelWidth;
    /**
     * The grid area only, without the space taken by labels and padding.
     */
    public final RectF chartRect;
    public int tintColor;
    public final Paint textPaint;
    public final Paint gridPaint;
    public final Paint barPaint;
    public final float textSize;
    public final int textPadding;
    public final String[] yLabels;
    public final String[] xLabels;
    /**
     * Baselines of the hour labels; index 0 is the 0-hour label at the bottom.
     */
    public final float[] yLabelY;
    /**
     * Left x of each day label, chosen so the text is centered under its column.
     */
    public final float[] xLabelX;
    /**
     * The three horizontal lines, from the top of the chart down, each half the chart height
     * apart.
     */
    public final float[] gridY;
    /**
     * Eight x positions: the left edges of the seven columns plus the right edge of the chart.
     */
    public final float[] gridX;
    public final Rect textBounds;
    public final float cornerRadius;
    public final float[] barValues;
    /**
     * One bar shape per column, built at the origin and moved into place by draw.
     */
    public final Path[] barPaths;

    static {
        Companion = new Companion();
    }

    public ScreenTimeChartWeekly(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        float[] values;
        this.maxValueY = 24.0f;
        this.chartRect = new RectF();
        if (isInEditMode()) {
            // Sample bars for the layout editor preview
            Random random = RandomKt.Random(24);
            float[] sample = new float[7];
            for (int index = 0; index < 7; index++) {
                sample[index] = random.nextFloat() * ((float) 24);
            }
            values = sample;
        } else {
            values = new float[7];
        }
        this.barValues = values;
        this.textSize = getResources().getDimension(R.dimen.widget_screen_time_text_size);
        this.textPadding = getResources().getDimensionPixelSize(R.dimen.widget_screen_time_text_padding);
        this.cornerRadius = getResources().getDimension(R.dimen.widget_screen_time_chart_corner);
        this.barPaths = new Path[]{new Path(), new Path(), new Path(), new Path(), new Path(), new Path(), new Path()};
        // Flag 1 is anti-aliasing. The bar paint starts white; tintColor is stored below, but the
        // paints get that color only when setTintColor is called.
        Paint paint = new Paint(1);
        paint.setColor(-1);
        this.barPaint = paint;
        this.yLabels = new String[3];
        this.xLabels = new String[7];
        this.yLabelY = new float[3];
        this.gridY = new float[3];
        this.xLabelX = new float[7];
        this.gridX = new float[8];
        this.tintColor = ThemeUtils.resolveColor(context, R.attr.colorAccent);
        this.textPaint = new Paint(1);
        Paint linePaint = new Paint(1);
        linePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.widget_screen_time_line_stroke_width));
        this.gridPaint = linePaint;
        this.textPaint.setTextSize(this.textSize);
        if (isInEditMode()) {
            String fontFamily = context.getString(R.string.weather_font_family_body1);
            this.textPaint.setTypeface(Typeface.create(fontFamily, 0));
            Resources resources = getResources();
            // Six density-independent pixels of padding on every side, used only for the editor
            // preview.
            int padding = (int) (resources.getDisplayMetrics().density * 6.0f);
            setPadding(padding, padding, padding, padding);
        } else {
            this.textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.inter_ui_regular));
        }
        this.textBounds = new Rect();
        for (int index = 0; index < 3; index++) {
            // Labels 0, 12 and 24, matching the initial 24-hour maxValueY.
            this.yLabels[index] = context.getString(R.string.screen_time_y_hours, new Object[]{Integer.valueOf(index * 12)});
        }
        int length = this.xLabels.length;
        for (int index = 0; index < length; index++) {
            String label;
            if (isInEditMode()) {
                // Labels of the last seven days for the layout editor preview
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, index - 6);
                Date time = calendar.getTime();
                label = DateFormatter.INSTANCE.formatDay(context, time);
            } else {
                // Empty labels are skipped by draw until setValues fills them in.
                label = "";
            }
            this.xLabels[index] = label;
        }
    }

    public ScreenTimeChartWeekly(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 0);
    }

    public final int getTintColor() {
        return this.tintColor;
    }

    public final void setTintColor(int color) {
        this.tintColor = color;
        this.barPaint.setColor(color);
        // Keeps the color's RGB and replaces its alpha: 0x89 (137/255) for text and 0x50 (80/255)
        // for grid lines. For example, 0xFF2196F3 gives text 0x892196F3 and grid 0x502196F3.
        int rgb = color & 0xffffff;
        this.textPaint.setColor(0x89000000 | rgb);
        this.gridPaint.setColor(rgb | 0x50000000);
        invalidate();
    }

    private final void setMaxValueY(float maxValue) {
        // Relabels only when the scale actually changes. The caller still rebuilds the bar paths
        // in either case.
        if (!(this.maxValueY == maxValue)) {
            this.maxValueY = maxValue;
            updateYLabels((int) maxValue);
        }
    }

    public final void updateYLabels(int maxValue) {
        int length = this.yLabels.length;
        for (int index = 0; index < length; index++) {
            // The labels step in halves of the maximum, giving 0, max/2 and max, which matches the
            // grid lines. For example, max 6 gives 0, 3 and 6, like the constructor's 0/12/24
            // labels.
            String string = getContext().getString(R.string.screen_time_y_hours, new Object[]{Integer.valueOf((index * maxValue) / 2)});
            this.yLabels[index] = string;
        }
    }

    public final void computeChartRect(RectF rectF) {
        float textSize = this.textSize;
        int textPadding = this.textPadding;
        float left = (float) getPaddingStart();
        // End-side space is the widest hour label plus the end padding plus the gap between the
        // chart and its labels.
        float endSpace = ((float) this.maxLabelWidth + ((float) getPaddingEnd())) + textPadding;
        // Starts half a text height below the top padding, so the top hour label, which is
        // centered on the top line, is not cut off.
        float top = ((float) getPaddingTop()) + (0.5f * textSize);
        // Simplifies to measured width − endSpace.
        float right = ((((float) getMeasuredWidth()) - left) - endSpace) + left;
        // Simplifies to measured height − bottom padding − 1.5 text sizes − textPadding, which
        // leaves a row for the day labels.
        float bottom = ((float) getMeasuredHeight()) - top - ((float) getPaddingBottom()) - (textSize * 1.5f) - textPadding + top;
        rectF.set(left, top, right, bottom);
    }

    public final int measureTextWidth(String text) {
        // Measures the inked bounds into the shared textBounds, so the result can be narrower than
        // the text's advance width.
        this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
        return this.textBounds.width();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width from super but takes the height straight from the spec's size, whatever
        // its mode.
        setMeasuredDimension(getMeasuredWidth(), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bars come first because they compute chartRect, which the label positions read.
        updateBarPaths();
        updateLabelPositions();
    }

    public final void updateBarPaths() {
        String[] labels = this.yLabels;
        int length = labels.length;
        if (length == 0) {
            throw new NoSuchElementException();
        } else {
            int maxWidth = measureTextWidth(labels[0]);
            for (int index = 1; index < length; index++) {
                int labelWidth = measureTextWidth(labels[index]);
                if (maxWidth < labelWidth) {
                    maxWidth = labelWidth;
                }
            }
            // Must be stored before computeChartRect, which reads it for the end-side space.
            this.maxLabelWidth = maxWidth;
            RectF rectF = this.chartRect;
            computeChartRect(rectF);
            float width = rectF.width();
            float height = rectF.height();
            float columnWidth = width / ((float) 7);
            // Pixels per hour. For example, a height of 120 on a 6-hour scale gives 20, so 3 hours
            // makes a 60-pixel bar.
            float scale = height / this.maxValueY;
            float radius = this.cornerRadius;
            float[] values = this.barValues;
            Path[] paths = this.barPaths;
            int pathCount = paths.length;
            for (int index = 0; index < pathCount; index++) {
                Path path = paths[index];
                path.reset();
                float barHeight = scale * values[index];
                // Bars lower than the corner radius are not drawn
                if (!(barHeight < radius)) {
                    // Each bar is 60% of a column wide. The corner radius is passed for two
                    // corners and zero for the other two.
                    RoundedPathDrawer.addRoundedRect(path, columnWidth * 0.6f, barHeight, radius, radius, 0.0f, 0.0f);
                }
            }
        }
    }

    public final void updateLabelPositions() {
        RectF rectF = this.chartRect;
        float width = rectF.width();
        float height = rectF.height();
        float top = rectF.top;
        float left = rectF.left;
        float columnWidth = width / ((float) 7);
        float[] lineX = this.gridX;
        int lineCount = lineX.length;
        for (int index = 0; index < lineCount; index++) {
            // Index 7 lands at left + 7 × columnWidth, which is the right edge of the chart.
            lineX[index] = (((float) index) * columnWidth) + left;
        }
        float[] labelX = this.xLabelX;
        String[] labels = this.xLabels;
        int labelCount = labelX.length;
        for (int index = 0; index < labelCount; index++) {
            // Centers each label under its column. For example, with a column width of 40, left 0
            // and a label 20 wide at index 2, the result is 2.5 × 40 − 10 = 90.
            labelX[index] = ((index + 0.5f) * columnWidth) + left - (((float) measureTextWidth(labels[index])) / 2.0f);
        }
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // top is negative, so subtracting half of (bottom + top) moves the baseline to put the
        // text's vertical center on the line.
        float metricsSum = fontMetrics.bottom + fontMetrics.top;
        float rowHeight = height / 2.0f;
        float[] labelY = this.yLabelY;
        float[] lineY = this.gridY;
        int rowCount = labelY.length;
        for (int index = 0; index < rowCount; index++) {
            // Reverses the order for labels: index 0 (0 hours) gets an offset of two rows and sits
            // on the bottom line, while index 2 (the maximum) sits on the top line.
            float offset = ((float) (2 - index)) * rowHeight;
            labelY[index] = (top + offset) - (metricsSum / 2.0f);
            lineY[index] = top + (((float) index) * rowHeight);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint linePaint = this.gridPaint;
        Paint labelPaint = this.textPaint;
        Paint columnPaint = this.barPaint;
        RectF rectF = this.chartRect;
        float width = rectF.width();
        float height = rectF.height();
        float top = rectF.top;
        float left = rectF.left;
        float columnWidth = width / ((float) 7);
        float scale = height / this.maxValueY;
        // Horizontal lines span the chart's width; vertical lines span its height.
        for (float lineY : this.gridY) {
            canvas.drawLine(left, lineY, width + left, lineY, linePaint);
        }
        for (float lineX : this.gridX) {
            canvas.drawLine(lineX, top, lineX, top + height, linePaint);
        }
        float[] values = this.barValues;
        Path[] paths = this.barPaths;
        int pathCount = paths.length;
        int index = 0;
        while (index < pathCount) {
            float value = values[index];
            // Skips zero values and bars left empty because they were shorter than the corner
            // radius.
            if (!(value == 0.0f) && !paths[index].isEmpty()) {
                int save = canvas.save();
                try {
                    // Shifting by 0.2 of a column centers the 0.6-wide bar (0.2 + 0.6 + 0.2). The
                    // y offset is the chart bottom minus the bar height, which puts the path's
                    // origin at the top of the bar.
                    canvas.translate((((float) index) + 0.19999999f) * columnWidth + left, (top + height) - (value * scale));
                    canvas.drawPath(paths[index], columnPaint);
                } finally {
                    canvas.restoreToCount(save);
                }
            }
            index++;
        }
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // The baseline centers the day labels one text size below the chart bottom.
        float baseline = ((top + height) + this.textSize) - ((fontMetrics.bottom + fontMetrics.top) / 2.0f);
        float[] labelX = this.xLabelX;
        String[] bottomLabels = this.xLabels;
        int labelCount = labelX.length;
        for (int labelIndex = 0; labelIndex < labelCount; labelIndex++) {
            if (bottomLabels[labelIndex].length() > 0) {
                canvas.drawText(bottomLabels[labelIndex], labelX[labelIndex], baseline, labelPaint);
            }
        }
        // Hour labels start textPadding past the right edge of the chart, in the space
        // computeChartRect reserved.
        float labelLeft = left + width + ((float) this.textPadding);
        float[] labelY = this.yLabelY;
        String[] sideLabels = this.yLabels;
        int rowCount = labelY.length;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            canvas.drawText(sideLabels[rowIndex], labelLeft, labelY[rowIndex], labelPaint);
        }
    }

    public final void setValues(List<TimeStampEntry> timeStampsX) {
        String[] labels = this.xLabels;
        float[] values = this.barValues;
        // Entries fill columns from the first. Columns beyond the list's size keep their previous
        // labels and values.
        int size = timeStampsX.size();
        float maxValue = 0.0f;
        for (int index = 0; index < size; index++) {
            TimeStampEntry entry = timeStampsX.get(index);
            labels[index] = entry.getLabel();
            float value = entry.getValue();
            values[index] = value;
            maxValue = maxValue > value ? maxValue : value;
        }
        // For example, a maximum of 7.5 gives 12, exactly 12 also gives 12, and 3 or 0 gives 6, so
        // the scale is never zero.
        setMaxValueY(maxValue > 12.0f ? 24.0f : maxValue > 6.0f ? 12.0f : 6.0f);
        // Paths and positions are rebuilt here, because a layout pass may not follow a change of
        // values.
        updateBarPaths();
        updateLabelPositions();
        invalidate();
    }
}
