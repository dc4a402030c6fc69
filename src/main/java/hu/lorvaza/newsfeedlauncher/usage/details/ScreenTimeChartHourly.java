/*
 * Draws a 24-bar chart of per-hour values on a scale where 60 fills the chart height. Three
 * horizontal grid lines carry minute labels for 0, 30 and 60, and five vertical lines carry time
 * labels every six hours. On layout, updateBarPaths measures the widest minute label and computes
 * the chart rectangle into bounds; layoutLabels then places grid and label positions inside it.
 * draw only reads those arrays. Each bar path is built at the origin and translated at draw time.
 * In right-to-left layouts the time labels count down from 24 and the values are reversed, so hour
 * 0 sits at the right.
 */
package hu.lorvaza.newsfeedlauncher.usage.details;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;

import hu.lorvaza.fonts.Tintable;
import hu.lorvaza.fonts.ViewAttributeLoader;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.drawing.RoundedPathDrawer;
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;
import java.text.DateFormat;
import kotlin.collections.ArraysKt;

public final class ScreenTimeChartHourly extends View implements Tintable {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Companion() {

        }
    }

    public final Paint labelPaint;
    public final Paint barPaint;
    public final Paint gridPaint;

    /**
     * One path per hour; index i always pairs with values[i].
     */
    public final Path[] barPaths = new Path[24];
    public final RectF bounds = new RectF();
    public final String[] minuteLabels = new String[3];
    public String[] timeLabels;

    public final float[] labelY = new float[3];
    public final float[] labelX = new float[5];
    public final float[] gridY = new float[3];
    public final float[] gridX = new float[5];

    public final float textSize;
    public final float gap;
    public final float barRadius;
    public final float[] values = new float[24];
    public final Rect textBounds;

    /**
     * Written by updateBarPaths just before computeChartBounds reads it to reserve room on the
     * right for the minute labels.
     */
    public int labelWidthMax;

    public int tintColor;
    /**
     * Starts at 0, which equals LAYOUT_DIRECTION_LTR, so only a real switch to RTL triggers the
     * relabel and reversal in onRtlPropertiesChanged.
     */
    public int rtlDirection;

    public ScreenTimeChartHourly(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public ScreenTimeChartHourly(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        for (int i = 0; i < barPaths.length; i++) {
            barPaths[i] = new Path();
        }

        final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.WHITE);
        this.barPaint = barPaint;

        for (int i = 0; i < minuteLabels.length; i++) {
            minuteLabels[i] = context.getString(R.string.screen_time_y_minutes, 30 * i);
        }

        this.timeLabels = createTimeLabels();
        this.tintColor = ThemeUtils.resolveColor(context, R.attr.colorAccent);
        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.widget_screen_time_line_stroke_width));
        this.gridPaint = gridPaint;

        final Resources res = this.getResources();
        this.textSize = res.getDimension(R.dimen.widget_screen_time_text_size);
        this.gap = res.getDimension(R.dimen.widget_screen_time_text_padding);
        this.barRadius = res.getDimension(R.dimen.widget_screen_time_chart_corner);

        this.labelPaint.setTextSize(this.textSize);

        ViewAttributeLoader.loadAttributes(this, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.ScreenTimeChartHourly,
                defStyleAttr,
                0
        );

        // setTintColor colors all three paints and invalidates; the theme accent resolved above is
        // the fallback when no attribute is given.
        this.setTintColor(typedArray.getColor(R.styleable.ScreenTimeChartHourly_tintColor, tintColor));

        final boolean previewValues = typedArray.getBoolean(
                R.styleable.ScreenTimeChartHourly_previewValues,
                false
        );

        typedArray.recycle();

        // Fills four hours with fixed sample values so bars show before any setValues call.
        if (previewValues) {
            values[7] = 10.0f;
            values[8] = 22.0f;
            values[16] = 16.0f;
            values[17] = 4.0f;
        }

        this.textBounds = new Rect();
    }

    /**
     * left is the start padding plus half the first time label, so that label, centered on the
     * first grid line, fits. The local right is really a width; adding left back yields the right
     * edge. Example: width 400, no padding, first label 40, labelWidthMax 30, gap 8 gives left 20,
     * right 400-20-30-8=342 and a right edge of 362. The reserve is the larger of labelWidthMax
     * and half a time label. The top leaves half a text size for the top minute label. The bottom
     * leaves 1.5 text sizes plus gap for the time labels.
     */
    private void computeChartBounds(@NonNull RectF rect) {
        final float labelWidth = this.measureLabelWidth(this.timeLabels[0]);

        final float textSize = this.textSize;
        final float gap = this.gap;
        final float left = getPaddingStart() + labelWidth / 2;
        final float right =
                getMeasuredWidth()
                        - left
                        - getPaddingEnd()
                        - ((labelWidthMax > labelWidth / 2) ? labelWidthMax : labelWidth / 2) - gap;
        final float top = 0.5f * textSize + getPaddingTop();
        final float bottom = getMeasuredHeight() - top - getPaddingBottom() - (textSize + textSize / 2);
        rect.set(left, top, right + left, bottom - gap + top);
    }

    /**
     * Returns the ink width from getTextBounds and reuses the shared textBounds rect, which the
     * constructor creates last, so this must not run earlier during construction.
     */
    private int measureLabelWidth(final String text) {
        final Rect rect = this.textBounds;
        labelPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    private void layoutLabels() {
        final RectF rect = this.bounds;
        final float rectWidth = rect.width();
        final float rectHeight = rect.height();
        final float rectTop = rect.top;
        final float rectLeft = rect.left;

        final int totalLabels = 24;
        // Vertical lines fall on hours 0, 6, 12, 18 and 24: a width of 240 gives labelGap 10 and x
        // offsets 0, 60, 120, 180, 240 from the left edge, with each label shifted left by half
        // its width to center it.
        final float labelGap = rectWidth / totalLabels;

        final float[] gridX = this.gridX;
        final float[] labelX = this.labelX;
        final String[] timeLabels = this.timeLabels;

        for (int i = 0, j = labelX.length; i < j; i++) {
            final int width = this.measureLabelWidth(timeLabels[i]);
            final float xPos = rectLeft + i * 6 * labelGap;
            gridX[i] = xPos;
            labelX[i] = xPos - width / 2f;
        }

        final Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        // FontMetrics.top is negative, so subtracting half of (bottom + top) from a y puts the
        // middle of the text box on that y.
        final float textHeight = (metrics.bottom + metrics.top);
        final float desiredSectionHeight = rectHeight / (labelY.length - 1);

        final float[] labelY = this.labelY;
        final float[] gridY = this.gridY;

        for (int i = 0, j = labelY.length; i < j; i++) {
            // Labels run in reverse of the grid lines, so index 0 (0 minutes) sits on the bottom
            // line and index 2 (60) on the top.
            labelY[i] = rectTop + (j - 1 - i) * desiredSectionHeight - textHeight / 2;
            gridY[i] = rectTop + i * desiredSectionHeight;
        }
    }

    /**
     * Recomputes labelWidthMax and bounds, then rebuilds every bar path. The minuteLabels array
     * always has three entries here. Bars are 0.6 of an hour slot wide and value times height/60
     * tall. Example: height 120 gives yUnit 2, so a value of 10 yields a 20 px bar. With radius 8,
     * a value of 3 (6 px) leaves the path empty, and draw skips empty paths.
     */
    public final void updateBarPaths() {
        final String[] minuteLabels = this.minuteLabels;
        if (minuteLabels.length == 0) {
            throw new NoSuchElementException();
        }
        int maxLabelWidth = measureLabelWidth(minuteLabels[0]);
        for (int i = 1; i < minuteLabels.length; i++) {
            final int labelWidth = measureLabelWidth(minuteLabels[i]);
            if (maxLabelWidth < labelWidth) {
                maxLabelWidth = labelWidth;
            }
        }
        labelWidthMax = maxLabelWidth;
        final RectF rect = bounds;
        computeChartBounds(rect);
        final float width = rect.width();
        final float height = rect.height();
        final float radius = barRadius;

        final float xUnit = width / 24;
        final float yUnit = height / 60;
        final float[] values = this.values;

        final Path[] barPaths = this.barPaths;
        for (int i = 0, j = barPaths.length; i < j; i++) {
            final Path path = barPaths[i];
            path.reset();

            final float value = values[i] * yUnit;
            if (value < radius) {
                continue;
            }

            RoundedPathDrawer.addRoundedRect(
                    path,
                    0.6f * xUnit,
                    value,
                    radius,
                    radius,
                    0f,
                    0f
            );
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        final RectF rect = this.bounds;
        final float width = rect.width();
        final float height = rect.height();
        final float top = rect.top;
        final float left = rect.left;
        final Paint gridPaint = this.gridPaint;

        final float xUnit = width / 24f;
        final float yUnit = height / 60f;

        // grid: horizontal
        for (final float y : gridY) {
            canvas.drawLine(left, y, left + width, y, gridPaint);
        }

        // grid: vertical
        for (final float x : gridX) {
            canvas.drawLine(x, top, x, top + height, gridPaint);
        }

        // bar
        final Path[] barPaths = this.barPaths;
        final float[] values = this.values;
        final Paint barPaint = this.barPaint;

        for (int i = 0, j = barPaths.length; i < j; i++) {
            final float value = values[i];
            if (value == 0f) {
                continue;
            }
            final Path path = barPaths[i];
            if (path.isEmpty()) {
                continue;
            }
            final int state = canvas.save();

            // The 0.2 slot offset plus the 0.6 slot bar width leaves 0.2 on each side, centering
            // the bar. With xUnit 10, hour 0 spans 2 to 8. yPos moves the path origin to the bar's
            // top, so the bar ends on the chart bottom.
            final float xPos = (i + 0.19999999f) * xUnit + left;
            final float yPos = top + height - value * yUnit;
            canvas.translate(xPos, yPos);

            try {
                canvas.drawPath(path, barPaint);
            } finally {
                canvas.restoreToCount(state);
            }
        }

        // labels: X
        final Paint labelPaint = this.labelPaint;
        final Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        // The time-label baseline is one text size below the chart, adjusted so the text box is
        // vertically centered there.
        final float xLabelY = top + height + this.textSize - (metrics.bottom + metrics.top) / 2f;
        final float[] labelX = this.labelX;
        final String[] timeLabels = this.timeLabels;

        for (int i = 0, j = labelX.length; i < j; i++) {
            final String label = timeLabels[i];
            // createTimeLabels leaves the last entry empty, so nothing is printed under the
            // 24-hour line.
            if (label.length() <= 0) {
                continue; // do not write last time
            }
            canvas.drawText(label, labelX[i], xLabelY, labelPaint);
        }

        // labels: Y
        final float yLabelX = left + width + gap;
        final float[] labelY = this.labelY;
        final String[] minuteLabels = this.minuteLabels;

        for (int i = 0, j = labelY.length; i < j; i++) {
            canvas.drawText(minuteLabels[i], yLabelX, labelY[i], labelPaint);
        }
    }

    /**
     * Builds hours 0, 6, 12, 18 for LTR or 24, 18, 12, 6 for RTL, formatted with the user's
     * 12/24-hour time format. Hour 24 rolls over to midnight under the default lenient Calendar,
     * so it formats like 0. The fifth label is always empty.
     */
    public final String[] createTimeLabels() {
        final Calendar calendar = Calendar.getInstance();
        final DateFormat formatter = android.text.format.DateFormat.getTimeFormat(getContext());

        final boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        final String[] labels = new String[5];

        for (int i = 0, j = labels.length; i < j; i++) {
            if (i == j - 1) {
                labels[i] = "";
                continue;
            }
            calendar.set(Calendar.MINUTE, 0);
            final int hour = (rtl ? 24 - i * 6 : i * 6);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            labels[i] = formatter.format(calendar.getTime());
        }

        return labels;
    }

    public final int getTintColor() {
        return tintColor;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Order matters: updateBarPaths fills bounds, which layoutLabels reads.
        updateBarPaths();
        layoutLabels();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec size whatever its mode, so the view takes all the height offered.
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), height); // use all available space vertically
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        // Comparing with the stored direction keeps repeated calls with the same direction from
        // reversing values twice.
        if (rtlDirection != layoutDirection) {
            rtlDirection = layoutDirection;
            this.timeLabels = createTimeLabels();
            ArraysKt.reverse(values);
        }
    }

    public final void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        barPaint.setColor(tintColor);
        // Labels keep the tint's RGB at alpha 0x89 (137 of 255) and grid lines at 0x50 (80 of
        // 255); bars use the full tint.
        labelPaint.setColor(0x89000000 | (tintColor & 0x00FFFFFF));
        gridPaint.setColor(0x50000000 | (tintColor & 0x00FFFFFF));

        invalidate();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        labelPaint.setTypeface(typeface);
    }

    /**
     * Copies up to 24 entries; extras are ignored and missing hours become 0. A 10-item list gives
     * loopLimit 9, so indices 10 to 23 are zero, and an empty list zeroes everything. Under RTL
     * the copy is reversed so hour 0 draws at the right; paths are then rebuilt to match.
     */
    public final void setValues(@NonNull List<Float> values) {
        final float[] localValues = this.values;
        final int loopLimit = values.size() - 1;
        for (int i = 0, j = localValues.length; i < j; i++) {
            localValues[i] = loopLimit < i ? 0 : values.get(i);
        }

        boolean rtl = this.getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        if (rtl) {
            ArraysKt.reverse(localValues);
        }

        updateBarPaths();
        invalidate();
    }

}
