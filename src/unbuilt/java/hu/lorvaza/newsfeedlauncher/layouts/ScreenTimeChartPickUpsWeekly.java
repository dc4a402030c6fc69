/*
 * Draws a bar chart of pick-up counts as an Android View, with one bar per entry, three horizontal
 * grid lines with labels on the right, vertical grid lines, and x labels below. setValues resizes
 * the parallel arrays, sets the y-axis top, then runs updateBarPaths and updateLabelPositions;
 * onSizeChanged runs the same pair. updateBarPaths must come first because it recomputes
 * chartRect, which updateLabelPositions reads. draw only reads the arrays these steps filled.
 * textX, values, labelX and barPaths share one length n, and gridX holds n + 1.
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

import screentime.PickUp;

import utils.DateFormatter;
import utils.RoundedPathDrawer;

import hu.lorvaza.newsfeedlauncher.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.Random;
import kotlin.random.RandomKt;

import theme.ThemeUtils;

public class ScreenTimeChartPickUpsWeekly extends View {

	public static final Companion companion = new Companion(null);
	/**
	 * Top of the y axis in pick-ups; bar heights scale as height / maxValue, and setMaxValueY
	 * keeps the value even so the middle label is a whole number.
	 */
	public int maxValue = 24;
	public final RectF chartRect;
	public float[] values;
	public final float textSize;
	public final int textPadding;
	public final float cornerRadius;
	public Path[] barPaths;
	public final Paint barPaint;
	public String[] textX;
	public int labelWidth;
	public float[] labelX;
	public float[] gridX;
	public final String[] yLabels;
	public final float[] labelY;
	public final float[] gridY;
	public int tintColor;

	/**
	 * Scratch rectangle reused for every text measurement, including by the hourly subclass
	 * through getTempRect.
	 */
	public final Rect tempRect;
	public final Paint textPaint;
	public final Paint linePaint;

	public ScreenTimeChartPickUpsWeekly(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
		super(context, attributeSet, defStyleAttr, defStyleRes);

		this.tempRect = new Rect();
		// Sample data for the layout editor preview
		float[] initialValues;
		if (isInEditMode()) {
			// Seeding the generator with maxValue makes the editor preview show the same seven
			// bars on every render.
			Random random = RandomKt.Random(this.maxValue);
			initialValues = new float[7];
			for (int index = 0; index < 7; index++) {
				initialValues[index] = random.nextFloat() * this.maxValue;
			}
		} else {
			initialValues = new float[7];
		}
		this.values = initialValues;
		this.chartRect = new RectF();
		this.textSize = getResources().getDimension(R.dimen.widget_screen_time_text_size);
		this.textPadding = getResources().getDimensionPixelSize(R.dimen.widget_screen_time_text_padding);
		this.cornerRadius = getResources().getDimension(R.dimen.widget_screen_time_chart_corner);
		this.barPaths = new Path[7];
		for (int index = 0; index < 7; index++) {
			this.barPaths[index] = new Path();
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(-1);
		this.barPaint = paint;

		final String[] emptyYArray = new String[3];
		for (int index = 0; index < 3; index++) {
			emptyYArray[index] = "";
		}

		this.yLabels = emptyYArray;

		final String[] emptyXLabelArray = new String[7];
		for (int index = 0; index < 7; index++) {
			final String label;
			if (isInEditMode()) {
				Calendar calendar = Calendar.getInstance();
				// Offsets -6 through 0 label the columns with the six previous days and today.
				calendar.add(Calendar.DATE, index - 6);
				Date time = calendar.getTime();
				label = DateFormatter.INSTANCE.format(context, time);
			} else {
				label = "";
			}
			emptyXLabelArray[index] = label;
		}
		this.textX = emptyXLabelArray;

		this.labelY = new float[3];
		this.gridY = new float[3];
		this.labelX = new float[7];
		// gridX has one more entry than there are columns, so a line can close the right edge.
		// resizeArrays keeps it one longer than the columns.
		this.gridX = new float[8];
		this.tintColor = ThemeUtils.resolveColor(context, R.attr.colorAccent);
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint2.setStrokeWidth(context.getResources().getDimension(R.dimen.widget_screen_time_line_stroke_width));
		this.linePaint = paint2;

		this.textPaint.setTextSize(this.textSize);

		if (isInEditMode()) {
			final String fontFamily = context.getString(R.string.weather_font_family_body1);
			this.textPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
			Resources resources = getResources();
			final int padding = (int) (resources.getDisplayMetrics().density * 6.0f);
			setPadding(padding, padding, padding, padding);
		} else {
			this.textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.inter_ui_regular));
		}

		// Fills yLabels from the default maxValue of 24, giving 0, 12 and 24.
		updateYLabels();
	}

	public /* synthetic */ ScreenTimeChartPickUpsWeekly(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, int mask, DefaultConstructorMarker defaultConstructorMarker) {
		this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
	}

	public final String[] getTextX() {
		return this.textX;
	}

	public final Rect getTempRect() {
		return this.tempRect;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Keeps super's measured width but takes the height from the spec's size, whatever the
		// mode.
		setMeasuredDimension(getMeasuredWidth(), heightSize);
	}

	@Override
	public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		updateBarPaths();
		updateLabelPositions();
	}

	public final void updateYLabels() {
		int max = this.maxValue;
		String[] strArr = this.yLabels;

		for (int index = 0; index < 3; index++) {
			// Uses integer division: with maxValue 8 the labels are 0, 4 and 8, and index 0 is
			// drawn at the bottom line.
			strArr[index] = String.valueOf((max / 2) * index);
		}
	}

	public final void resizeArrays(int newArraySize) {
		int pathIndex = 0;
		// Only textX's length is compared, so all parallel arrays are assumed to share it. When
		// the size is unchanged, the old arrays are reused and setValues overwrites every entry.
		if (!(this.textX.length == newArraySize)) {
			final String[] array = new String[newArraySize];
			for (int index = 0; index < newArraySize; index++) {
				array[index] = "";
			}

			this.textX = array;
			this.values = new float[newArraySize];
			this.gridX = new float[newArraySize + 1];
			this.labelX = new float[newArraySize];

			final Path[] pathArray = new Path[newArraySize];
			while (pathIndex < newArraySize) {
				pathArray[pathIndex] = new Path();
				pathIndex++;
			}
			this.barPaths = pathArray;
		}
	}

	public void measureChartRect(RectF chartRect) {
		final float textSize = this.textSize;
		final int textPaddingSize = this.textPadding;
		float removeStart = getPaddingStart();
		float chartStartX = getChartStartX();
		float removeStart2 = getPaddingEnd();
		float labelW = this.labelWidth;

		// This is zero in the base class, but the hourly subclass gets half its first label's
		// width here. The right side reserves the larger of that and the widest y label, plus
		// textPadding.
		float removeEnd = chartStartX - removeStart;
		float removeLabel = labelW > removeEnd ? labelW : removeEnd;

		removeEnd = removeStart2 + removeLabel + textPaddingSize;
		float top = getPaddingTop() + (0.5f * textSize);
		// The two top terms cancel, leaving room for the x labels below. For example, height 200,
		// no padding, textSize 20 and textPadding 4 give top 10 and bottom 166.
		float bottom = getMeasuredHeight() - top - getPaddingBottom() - (textSize * 1.5f) - textPaddingSize + top;

		chartRect.set(
				chartStartX,
				top,
				getMeasuredWidth() - chartStartX - removeEnd + chartStartX,
				bottom
		);
	}

	public final void updateBarPaths() {
		final Paint textPaint = this.textPaint;
		final Rect tempRect = this.tempRect;
		final String[] helper = this.yLabels;
		int index = 0;
		int count = helper.length;
		if (count == 0) {
			throw new NoSuchElementException();
		}

		final String firstLabel = helper[0];
		// labelWidth is measured from yLabels as they stand before updateYLabels runs below.
		textPaint.getTextBounds(firstLabel, 0, firstLabel.length(), tempRect);
		int width = tempRect.width();

		for (int labelIndex = 1; labelIndex < count; labelIndex++) {
			final String label = helper[labelIndex];
			textPaint.getTextBounds(label, 0, label.length(), tempRect);
			final int width2 = tempRect.width();
			if (width < width2) {
				width = width2;
			}
		}

		this.labelWidth = width;

		updateYLabels();

		final RectF chartRect = this.chartRect;
		measureChartRect(chartRect);
		final float width3 = chartRect.width();
		final float height = chartRect.height();
		final float cornerRadius = this.cornerRadius;
		// Every entry gets an equal column, and bars are 0.6 of it; 7 entries on a 350px chart
		// give 50px columns and 30px bars.
		final float barXSize = width3 / this.textX.length;
		final float barYUnitSize = height / this.maxValue;
		final float[] values = this.values;

		final Path[] paths = this.barPaths;
		final int length = paths.length;

		while (index < length) {
			final Path path = paths[index];
			path.reset();
			final float barYSize = values[index];
			final float barSize = barYUnitSize * barYSize;
			// A bar shorter than cornerRadius keeps an empty path, which draw skips. With maxValue
			// 8 on a 160px chart, one pick-up is 20px, so it is drawn only if cornerRadius is at
			// most 20.
			if (!(barSize < cornerRadius)) {
				RoundedPathDrawer.addRoundedBar(path, 0.6f * barXSize, barSize, cornerRadius, cornerRadius, 0.0f, 0.0f);
			}
			index++;
		}
	}

	public void updateLabelPositions() {
		final RectF chartRect = this.chartRect;
		float width = chartRect.width();
		float height = chartRect.height();
		float top = chartRect.top;
		float left = chartRect.left;

		final Rect tempRect = this.tempRect;

		// X axis grid
		final Paint textPaint = this.textPaint;
		final String[] textX = this.textX;

		int row = 0;
		final float[] gridX = this.gridX;
		final int length = gridX.length;
		final float lineWSize = width / (length - 1);
		for (int index = 0; index < length; index++) {
			gridX[index] = left + (lineWSize * index);
		}

		// X axis labels
		final float[] labelX = this.labelX;
		final float labelXSize = width / textX.length;
		final int length2 = labelX.length;
		for (int index = 0; index < length2; index++) {
			final String label = textX[index];
			textPaint.getTextBounds(label, 0, label.length(), tempRect);
			// Centers each label in its column at left + (index + 0.5) column widths; in 50px
			// columns, the first label's center is at left + 25.
			labelX[index] = left + (labelXSize * (index + 0.5f)) - (tempRect.width() / 2.0f);
		}

		// Y Axis
		final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// FontMetrics.top is negative, so subtracting half of bottom + top moves each baseline
		// toward centering the text on its line.
		final float fontLineHeight = fontMetrics.bottom + fontMetrics.top;

		final float[] gridY = this.gridY;
		final float[] labelY = this.labelY;

		float gridYSize = height / 2.0f;
		int rowCount = labelY.length;

		while (row < rowCount) {
			labelY[row] = top + (gridYSize * (2 - row)) - (fontLineHeight / 2.0f);
			gridY[row] = top + (gridYSize * row);
			row++;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		final RectF chartRect = this.chartRect;
		float width = chartRect.width();
		float height = chartRect.height();
		float top = chartRect.top;
		float left = chartRect.left;

		final Paint linePaint = this.linePaint;

		// Y Axis
		final float[] gridY = this.gridY;

		int rowCount = gridY.length;
		for (int index = 0; index < rowCount; index++) {
			float lineY = gridY[index];
			canvas.drawLine(left, lineY, left + width, lineY, linePaint);
		}

		// X Axis
		final float[] gridX = this.gridX;
		// With more than seven columns, only every sixth vertical line is drawn; 24 entries give
		// 25 lines and indices 0, 6, 12, 18 and 24.
		final int skip = gridX.length > 8 ? 6 : 1;
		final int lastIndex = ArraysKt.getLastIndex(gridX);
		final int length = gridX.length;

		for (int index = 0; index < length; index += skip) {
			float lineX = gridX[index];
			// The last entry is skipped here because the border line below always draws it.
			if (lastIndex != index) {
				canvas.drawLine(lineX, top, lineX, top + height, linePaint);
			}
		}

		// border line of the x axis
		final float borderX = ArraysKt.last(gridX);
		canvas.drawLine(borderX, top, borderX, top + height, linePaint);


		final Path[] barPaths = this.barPaths;
		final float barXSize = width / barPaths.length;
		final float barYUnitSize = height / this.maxValue;
		final float[] values = this.values;
		final Paint barPaint = this.barPaint;
		float barBottom = top + height;

		final int length2 = barPaths.length;
		// Bars are 0.6 of a column wide, so an offset of about 0.2 column leaves equal gaps on
		// both sides.
		final float linePaddingSize = 0.19999999f;

		for (int index = 0; index < length2; index++) {
			if (!(values[index] == 0.0f)) {
				final Path path = barPaths[index];
				if (!path.isEmpty()) {
					// barSize holds the y of the bar's top edge, and the canvas is moved to the
					// bar's top-left corner before the path is drawn.
					float barSize = barBottom - (values[index] * barYUnitSize);
					final int save = canvas.save();
					canvas.translate(left + ((index + linePaddingSize) * barXSize), barSize);
					try {
						canvas.drawPath(path, barPaint);
					} finally {
						// restoreToCount in finally undoes the translation even if drawing throws,
						// so the next bar is positioned from the untranslated canvas.
						canvas.restoreToCount(save);
					}
				}
			}
		}


		float[] labelX = this.labelX;
		String[] textX = this.textX;

		final Paint textPaint = this.textPaint;
		final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		final float fontHeight = fontMetrics.bottom + fontMetrics.top;

		// The x labels' baseline sits one text size below the chart bottom, using the same
		// half-metrics shift as the y labels.
		final float baseline = barBottom + this.textSize - (fontHeight / 2.0f);
		// More than seven labels are thinned to every sixth index, such as 0, 6, 12 and 18 of 24;
		// empty labels are never drawn.
		final int skip2 = labelX.length > 7 ? 6 : 1;
		final int length4 = labelX.length;
		for (int index = 0; index < length4; index += skip2) {
			final float labelXPos = labelX[index];
			final String label = textX[index];
			if (label.length() > 0) {
				canvas.drawText(label, labelXPos, baseline, textPaint);
			}
		}

		// Y labels start textPadding past the chart's right edge, in the space measureChartRect
		// reserved.
		final float labelYPos = left + width + this.textPadding;
		final float[] labelY = this.labelY;
		final String[] strArr = this.yLabels;


		final int length5 = labelY.length;
		for (int index = 0; index < length5; index++) {
			final float lineY = labelY[index];
			canvas.drawText(strArr[index], labelYPos, lineY, textPaint);
		}

	}

	public float getChartStartX() {
		return getPaddingStart();
	}

	// The axis top is the next even number above max(newValue, 6)
	private void setMaxValueY(int newValue) {
		int max = newValue;

		if (6 > max) {
			max = 6;
		}

		// The result is always even and at least 8; for example, 5 and 7 both become 8, and 10
		// becomes 12.
		if (max % 2 == 0) {
			max += 2;
		} else {
			max += 1;
		}

		this.maxValue = max;
	}

	public final RectF getChartRect() {
		return this.chartRect;
	}

	public final int getTintColor() {
		return this.tintColor;
	}

	/**
	 * The new array must match the length of values, labelX and barPaths, because the layout and
	 * draw loops index them together.
	 */
	public final void setTextX(String[] strArr) {
		this.textX = strArr;
	}

	public static final class Companion {
		public Companion() {
		}

		public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}

	public final void setTintColor(int newTintColor) {
		tintColor = newTintColor;
		barPaint.setColor(newTintColor);
		// Keeps the tint's RGB but replaces the alpha byte, with 0x89 for text and 0x50 for grid
		// lines, so both are translucent versions of the bar color.
		textPaint.setColor(0x89000000 | (newTintColor & 0xFFFFFF));
		linePaint.setColor(0x50000000 | (newTintColor & 0xFFFFFF));
		invalidate();
	}


	public ScreenTimeChartPickUpsWeekly(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0, 0, 12, null);
	}

	public final void setValues(List<PickUp> pickUps) {
		int index;
		// An empty list is ignored, and the previous bars stay.
		if (!pickUps.isEmpty()) {
			resizeArrays(pickUps.size());
			final String[] textX = this.textX;
			final float[] values = this.values;

			int max = 0;
			index = 0;
			for (PickUp pickUp : pickUps) {
				textX[index] = pickUp.getLabel();
				int count = pickUp.getCount();
				if (count > max) {
					max = count;
				}
				values[index] = count;
				index++;
			}
			// The largest count sets the axis top before the bar paths and y labels are rebuilt
			// from it.
			setMaxValueY(max);
			updateBarPaths();
			updateLabelPositions();
			invalidate();
		}
	}
}
