/*
 * Draws a seven-day bar chart of daily usage in hours, with three horizontal grid lines, eight
 * column edges, day captions below and hour labels on the right. setValues writes the hours into
 * fixed seven-slot arrays, picks a 6, 12 or 24 hour scale and runs updateBars. That step measures
 * the hour labels, sets chartBounds and rebuilds the bar paths. layoutLabels then positions grid
 * lines and captions inside those bounds. onLayout reruns both steps, and draw only reads the
 * arrays they fill.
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
import hu.lorvaza.newsfeedlauncher.usage.DailyUsage;
import kotlin.collections.ArraysKt;

public final class ScreenTimeChartWeekly extends View implements Tintable {

	public final float textSize;
	public final int labelPadding;

	public final float barRadius;

	/**
	 * Seven bar shapes, each built at the origin and translated into its column by draw.
	 */
	public final Path[] barPaths;
	public final Paint barPaint;

	public final String[] yLabels;
	public final float[] yLabelY;
	public final float[] gridY;

	/**
	 * Day captions and hours, one slot per column; setValues overwrites them in place.
	 */
	public final String[] xLabels;
	public final float[] values;

	/**
	 * gridX holds all eight column edges, outer ones included; xLabelX holds the left x of each
	 * centered caption.
	 */
	public final float[] gridX;
	public final float[] xLabelX;

	public final RectF chartBounds;
	/**
	 * Hours at the top of the plot: 24 at first, and afterwards 6, 12 or 24 as chosen in
	 * setValues.
	 */
	public float maxValueY;

	@ColorInt
	public int tintColor;

	public final Paint labelPaint;
	public final Paint gridPaint;

	public ScreenTimeChartWeekly(
		@NonNull Context context,
		@Nullable AttributeSet attrs
	) {
		this(context, attrs, 0, 0);
	}

	public ScreenTimeChartWeekly(
		@NonNull Context context,
		@Nullable AttributeSet attrs,
		int defStyleAttr,
		int defStyleRes
	) {
		super(context, attrs, defStyleAttr, defStyleRes);

		values = new float[7];
		maxValueY = 24f;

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
			// Initial labels for the 24 hour scale, passing 0, 12 and 24 to screen_time_y_hours to
			// match maxValueY above.
			yLabels[i] = context.getString(R.string.screen_time_y_hours, i * 12);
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
		setTintColor(tintColor);

		ViewAttributeLoader.loadAttributes(this, attrs);

		// Nothing earlier in the constructor measures text, so this scratch rectangle exists
		// before any measurement.
		textBounds = new Rect();
	}

	/**
	 * Entry i goes into slot i of the seven-slot arrays, so the list must hold at most seven
	 * entries; slots past a shorter list keep their old data.
	 */
	public final void setValues(@NonNull final List<DailyUsage> newValues) {
		final String[] xLabels = this.xLabels;
		final float[] values = this.values;

		float maxValue = 0f;

		final int size = newValues.size();
		for (int i = 0; i < size; i++) {
			final DailyUsage usageItem = newValues.get(i);

			xLabels[i] = usageItem.label;
			values[i] = usageItem.hours;
			// Tracks the largest hours value; a tie also assigns, with the same result.
			if (!(maxValue > usageItem.hours)) {
				maxValue = usageItem.hours;
			}
		}

		// In right-to-left layout the first day ends up in the rightmost column.
		if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
			ArraysKt.reverse(xLabels);
			ArraysKt.reverse(values);
		}

		// Above 12 hours gives 24, above 6 gives 12, otherwise 6; a busiest day of 8.5 hours gives
		// 12, with labels for 0, 6 and 12.
		float maxValueY = 12f;
		if (maxValue > 12f) {
			maxValueY = 24f;
		} else if (!(maxValue > 6f)) {
			maxValueY = 6f;
		}

		setMaxValueY(maxValueY);

		// updateBars first, since it sets the chartBounds that layoutLabels reads.
		updateBars();
		layoutLabels();
		invalidate();
	}

	/**
	 * Labels are rebuilt only when the scale changes; the constructor already built them for the
	 * initial 24.
	 */
	private void setMaxValueY(float value) {
		if (maxValueY != value) {
			maxValueY = value;
			updateYLabels((int) value);
		}
	}

	/**
	 * Sizes the right strip from the widest hour label, recomputes chartBounds and rebuilds each
	 * bar as plot height times hours over maxValueY: 8.5 hours on a 120 px plot with scale 12
	 * gives 85 px.
	 */
	private void updateBars() {
		final String[] labels = yLabels;
		if (labels.length == 0) {
			throw new NoSuchElementException();
		}

		int maxLabelWidth = measureTextWidth(labels[0]);
		for (int i = 1, labelsLength = labels.length; i < labelsLength; i++) {
			final String label = labels[i];
			final int labelWidth = measureTextWidth(label);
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

		final float columnWidth = chartWidth / 7f;
		final float unitHeight = chartHeight / maxValueY;

		final float[] values = this.values;
		for (int i = 0, length = barPaths.length; i < length; i++) {
			final Path barPath = barPaths[i];
			barPath.reset();

			final float barHeight = unitHeight * values[i];

			// Bars shorter than the corner radius keep their reset, empty path, and draw skips
			// them.
			if (barHeight < barRadius) {
				continue;
			}

			// 60% of the column; draw offsets it by 20%, centering it.
			final float barRight = 0.6f * columnWidth;

			RoundedPathDrawer.addRoundedRect(barPath, barRight,
				barHeight, barRadius, barRadius, 0f, 0f);
		}
	}

	/**
	 * Widest hour label in pixels, written by updateBars and read by computeBounds.
	 */
	public int maxLabelWidth;

	/**
	 * The right strip is end padding plus widest label plus labelPadding, and the bottom reserve
	 * is 1.5 text sizes plus labelPadding. Example: 400×200, no padding, widest label 40,
	 * labelPadding 8 and textSize 30 give bounds 0, 15, 352, 147.
	 */
	private void computeBounds(@NonNull RectF outBounds) {
		final float textSize = this.textSize;
		final int labelPadding = this.labelPadding;

		final float chartLeft = getPaddingStart();
		final float labelWidth = (float) getPaddingEnd() + maxLabelWidth;

		// Right
		final float rightBounds = labelWidth + labelPadding;

		// Bottom
		final float top = getPaddingTop() + 0.5f * textSize;
		final float bottom = getMeasuredHeight() - top - getPaddingBottom()
			- 1.5f * textSize - labelPadding + top;

		outBounds.set(chartLeft, top, getMeasuredWidth() - chartLeft - rightBounds + chartLeft, bottom);
	}

	public final Rect textBounds;

	/**
	 * Ink-bounds width; the rectangle is left in the shared textBounds.
	 */
	private int measureTextWidth(@NonNull final String text) {
		labelPaint.getTextBounds(text, 0, text.length(), textBounds);
		return textBounds.width();
	}

	/**
	 * Draws every grid line and every non-empty caption; each bar is drawn under a save and
	 * restore so its translation does not affect later drawing.
	 */
	@Override
	public void draw(@NonNull Canvas canvas) {
		super.draw(canvas);

		final Paint paint = gridPaint;
		final Paint titlePaint = labelPaint;
		final Paint blockPaint = barPaint;

		final RectF chartBounds = this.chartBounds;

		final float boundsWidth = chartBounds.width();
		final float boundsHeight = chartBounds.height();

		final float yOffset = chartBounds.top;
		final float xOffset = chartBounds.left;

		final float[] gridYArr = gridY;
		for (float gridItemYPosition : gridYArr) {
			canvas.drawLine(xOffset, gridItemYPosition, xOffset + boundsWidth, gridItemYPosition, paint);
		}

		final float[] gridXArr = gridX;
		for (float gridItemXPosition : gridXArr) {
			canvas.drawLine(gridItemXPosition, yOffset, gridItemXPosition, yOffset + boundsHeight, paint);
		}

		final float baseWidth = boundsWidth / 7f;
		final float baseHeight = boundsHeight / maxValueY;

		final float[] values = this.values;
		final Path[] barPaths = this.barPaths;

		for (int i = 0, size = barPaths.length; i < size; i++) {
			final float barHeight = values[i];
			if (barHeight == 0.0f) {
				continue;
			}

			final Path path = barPaths[i];

			if (path.isEmpty()) {
				continue;
			}

			final float valueY = yOffset + boundsHeight - baseHeight * barHeight;

			final int count = canvas.save();
			canvas.translate(xOffset + (i + 0.19999999f) * baseWidth,
				valueY);
			try {
				canvas.drawPath(path, blockPaint);
			} finally {
				canvas.restoreToCount(count);
			}
		}

		final Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
		// Captions sit one text size below the plot, vertically centered through the font metrics.
		final float baseLabelY =
			yOffset + boundsHeight + textSize - (fontMetrics.bottom + fontMetrics.top) / 2f;

		final float[] xLabelXArray = xLabelX;
		final String[] xLabelsArr = xLabels;

		for (int i = 0, xLabelXLength = xLabelXArray.length; i < xLabelXLength; i++) {
			if (xLabelsArr[i].length() > 0) {
				final float labelX = xLabelXArray[i];
				canvas.drawText(xLabelsArr[i],
					labelX,
					baseLabelY,
					titlePaint);
			}
		}

		// Hour labels share one x just past the plot, inside the strip reserved by computeBounds.
		final float yLabelX = xOffset + boundsWidth + labelPadding;
		final float[] yLabelYArr = yLabelY;
		final String[] yLabels = this.yLabels;

		for (int i = 0, size = yLabelYArr.length; i < size; i++) {
			final float labelY = yLabelYArr[i];
			canvas.drawText(yLabels[i],
				yLabelX,
				labelY,
				titlePaint);
		}
	}

	/**
	 * Labels for 0, half and the full scale; integer division is exact for 6, 12 and 24, so a 6
	 * hour scale gives 0, 3 and 6.
	 */
	public final void updateYLabels(int maxValueY) {
		final String[] currentYLabels = yLabels;
		for (int i = 0, yLabelsLength = currentYLabels.length; i < yLabelsLength; i++) {
			currentYLabels[i] = getContext().getString(R.string.screen_time_y_hours,
				i * maxValueY / 2);
		}
	}

	/**
	 * Splits the plot into seven equal columns for edges and centered captions, and into rows
	 * where gridY runs top, middle, bottom and yLabelY runs in reverse, so 0 sits on the bottom
	 * line.
	 */
	private void layoutLabels() {
		final RectF chartBounds = this.chartBounds;

		final float boundsWidth = chartBounds.width();
		final float boundsHeight = chartBounds.height();

		final float startY = chartBounds.top;
		final float startX = chartBounds.left;

		final Paint labelPaint = this.labelPaint;
		final String[] xLabels = this.xLabels;

		// Calculate grid positions
		final float[] gridX = this.gridX;

		final float gridStepX = boundsWidth / 7f;

		for (int i = 0, size = gridX.length; i < size; i++) {
			gridX[i] = startX + i * gridStepX;
		}

		// Calculate labels x positions
		final float[] xLabelX = this.xLabelX;
		final float labelsStepX = boundsWidth / 7f;

		for (int i = 0, size = xLabelX.length; i < size; i++) {
			xLabelX[i] = startX + (i + 0.5f) * labelsStepX -
				measureTextWidth(xLabels[i]) / 2.0f;
		}

		final Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
		final float offsetLabelY = (fontMetrics.bottom + fontMetrics.top) / 2f;

		final float halfStepY = boundsHeight / 2f;

		final float[] yLabelY = this.yLabelY;
		final float[] gridY = this.gridY;

		for (int i = 0, length = yLabelY.length; i < length; i++) {
			yLabelY[i] = startY + halfStepY * (2 - i) - offsetLabelY;
			gridY[i] = startY + halfStepY * i;
		}
	}

	public final int getTintColor() {
		return tintColor;
	}

	/**
	 * Rerun on every layout pass, since chartBounds depends on the measured size.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		updateBars();
		layoutLabels();
	}

	/**
	 * Keeps the superclass width and takes the height from the spec size, whatever its mode.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int containerHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), containerHeight);
	}

	/**
	 * Last direction seen; starts at 0, View.LAYOUT_DIRECTION_LTR.
	 */
	public int layoutDirection;

	@Override
	public void onRtlPropertiesChanged(int layoutDirection) {
		super.onRtlPropertiesChanged(layoutDirection);
		// Only the arrays are reversed here; bar paths follow the new order when updateBars next
		// runs from onLayout or setValues.
		if (this.layoutDirection != layoutDirection) {
			this.layoutDirection = layoutDirection;
			ArraysKt.reverse(xLabels);
			ArraysKt.reverse(values);
		}
	}

	/**
	 * Bars take the full tint, while labels and grid keep its RGB with alpha 0x89 and 0x50.
	 */
	public final void setTintColor(@ColorInt int tintColor) {
		this.tintColor = tintColor;

		barPaint.setColor(tintColor);
		labelPaint.setColor(0x89000000 | (tintColor & 0x00FFFFFF));
		gridPaint.setColor(0x50000000 | (tintColor & 0x00FFFFFF));

		invalidate();
	}

	@Override // from Tintable
	public void setTypeface(@NonNull Typeface typeface) {
		labelPaint.setTypeface(typeface);
	}
}
