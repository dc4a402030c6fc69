/*
 * A view that draws a 24-hour bar chart with one bar per hour from values. Horizontal grid lines
 * mark the values 0, 30 and 60 and vertical lines fall every six hours, with hour labels below and
 * value labels on the right. The constructor fixes the sizes of all arrays and labels. onLayout
 * then runs updatePaths, which measures the widest right label, fills chartBounds and builds the
 * bar shapes, and then updateLabelPositions, which reads those bounds to place grid lines and
 * labels. draw only reads these precomputed arrays, while setValues and setTintColor change data
 * or colors later and redraw.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import font.FontLoader;

import hu.lorvaza.newsfeedlauncher.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import res.Styleables;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import theme.ThemeUtils;

import util.DateFormatter;
import util.DisplayUtils;
import util.RoundedPathDrawer;

public final class ScreenTimeChartHourly extends View {

	public static final ScreenTimeChartHourly.Companion COMPANION = new ScreenTimeChartHourly.Companion((DefaultConstructorMarker) null);
	public final float[] values;
	public final RectF chartBounds;
	public final float textSize;
	public final float textPadding;
	public final float cornerRadius;
	public final Path[] barPaths;
	public final Paint barPaint;
	public final String[] yLabels;
	public final float[] yLabelY;
	public final float[] gridY;
	public final float[] xLabelX;
	public final float[] gridX;
	public int tintColor;
	public final Paint labelPaint;
	public final Paint gridPaint;
	public final String[] xLabels;
	public final Rect textBounds;
	public int labelWidth;

	public ScreenTimeChartHourly(@NotNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0, 0);
	}

	public ScreenTimeChartHourly(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.values = new float[24];
		this.chartBounds = new RectF();
		this.textSize = this.getResources().getDimension(R.dimen.widget_screen_time_text_size);
		this.textPadding = this.getResources().getDimension(R.dimen.widget_screen_time_text_padding);
		this.cornerRadius = this.getResources().getDimension(R.dimen.widget_screen_time_chart_corner);
		Path[] paths = new Path[24];
		for (int i = 0; i < 24; ++i) {
			paths[i] = new Path();
		}

		this.barPaths = paths;
		// The bar paint is anti-aliased and starts white until setTintColor, called later in the
		// constructor, replaces the color with the tint.
		this.barPaint = new Paint(1);
		this.barPaint.setColor(-1);
		String[] minuteLabels = new String[3];

		for (int i = 0; i < 3; ++i) {
			// The three labels are formatted with 0, 30 and 60; index 0 ends up at the bottom grid
			// line and index 2 at the top.
			String label = context.getString(R.string.screen_time_y_minutes, new Object[]{i * 30});
			Intrinsics.checkNotNullExpressionValue(label, "context.getString(Transl…_time_y_minutes, it * 30)");
			minuteLabels[i] = label;
		}

		this.yLabels = minuteLabels;
		this.yLabelY = new float[3];
		this.gridY = new float[3];
		this.xLabelX = new float[5];
		this.gridX = new float[5];
		this.tintColor = ThemeUtils.resolveColor(context, R.attr.colorAccent);
		this.labelPaint = new Paint(1);
		Paint linePaint = new Paint(1);
		linePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.widget_screen_time_line_stroke_width));
		this.gridPaint = linePaint;
		Calendar calendar = Calendar.getInstance();
		Intrinsics.checkNotNullExpressionValue(calendar, "getInstance()");
		String[] hourLabels = new String[5];

		// Five labels cover hours 0, 6, 12 and 18, plus an empty fifth label at the chart's right
		// edge, which draw skips. Before formatting, Calendar field 12 (MINUTE) is zeroed and
		// field 11 (HOUR_OF_DAY) is set to i * 6.
		for (int i = 0; i < 5; ++i) {
			String time;
			if (i == 4) {
				//noinspection HardCodedStringLiteral
				time = "";
			} else {
				calendar.set(12, 0);
				calendar.set(11, i * 6);
				DateFormatter dateFormatter = DateFormatter.INSTANCE;
				Date date = calendar.getTime();
				Intrinsics.checkNotNullExpressionValue(date, "c.time");
				time = dateFormatter.format(context, date);
			}

			hourLabels[i] = time;
		}

		this.xLabels = hourLabels;
		this.labelPaint.setTextSize(this.textSize);
		// In the layout editor the label font comes from a family name and a fixed padding of 6 dp
		// is applied. At run time the bundled font resource is loaded instead.
		if (this.isInEditMode()) {
			Paint paint = this.labelPaint;
			String fontFamily = context.getString(R.string.weather_font_family_body1);
			Intrinsics.checkNotNullExpressionValue(fontFamily, "context.getString(R.stri…eather_font_family_body1)");
			paint.setTypeface(Typeface.create(fontFamily, 0));
			DisplayUtils displayUtils = DisplayUtils.INSTANCE;
			Resources resources = this.getResources();
			Intrinsics.checkNotNullExpressionValue(resources, "resources");
			int padding = (int) (resources.getDisplayMetrics().density * 6.0F);
			this.setPadding(padding, padding, padding, padding);
		} else {
			this.labelPaint.setTypeface(FontLoader.load(context, R.font.inter_ui_regular));
		}

		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.SCREEN_TIME_CHART_HOURLY, defStyleAttr, 0);
		Intrinsics.checkNotNullExpressionValue(typedArray, "context.obtainStyledAttr…,\n            0\n        )");
		// The tint is read from the styled attributes, falling back to the theme accent.
		// setTintColor also derives the label and grid colors from it.
		this.setTintColor(typedArray.getColor(1, this.tintColor));
		boolean previewValues = typedArray.getBoolean(0, false);
		typedArray.recycle();
		// When the preview attribute is set, or in the editor, a few hours get sample values so
		// the chart is not empty.
		if (previewValues || this.isInEditMode()) {
			this.values[7] = 10.0F;
			this.values[8] = 22.0F;
			this.values[16] = 16.0F;
			this.values[17] = 4.0F;
		}

		this.textBounds = new Rect();
	}

	public final int getTintColor() {
		return this.tintColor;
	}

	/**
	 * The margins let the labels fit around the plot. The left edge sits half the first hour
	 * label's width inside the start padding, so that label, centered on the left grid line, is
	 * not clipped. The right margin reserves the larger of the widest value label and that half
	 * width, plus textPadding. The top leaves half a text height for the top label, and the bottom
	 * leaves 1.5 text heights plus textPadding for the hour labels. The leftMargin and top terms
	 * cancel out, so right is width - rightMargin and bottom is height - paddingBottom - 1.5 *
	 * textSize - textPadding.
	 */
	public final void computeChartBounds(RectF chartBounds) {
		float rx_grid = this.textSize;
		float ry_grid = this.textPadding;
		float paddingStart = (float) this.getPaddingStart();
		float leftMargin = this.measureTextWidth(this.xLabels[0]) / 2.0F + paddingStart;
		float paddingEnd = (float) this.getPaddingEnd();
		float labelWidth = (float) this.labelWidth;
		float halfFirstLabel = leftMargin - paddingStart;
		// Takes the larger of labelWidth and halfFirstLabel. For example, labelWidth 30 and a
		// first label 40 wide give 30, so with paddingEnd 8 and textPadding 4 the right margin is
		// 42.
		float rightMargin = paddingEnd + (!(labelWidth > halfFirstLabel) ? halfFirstLabel : labelWidth) + ry_grid;
		float top = (float) this.getPaddingTop() + 0.5F * rx_grid;
		float measuredWidth = (float) this.getMeasuredWidth();
		float right = measuredWidth - leftMargin - rightMargin + leftMargin;
		float measuredHeight = (float) this.getMeasuredHeight();
		float bottom = measuredHeight - top - (float) this.getPaddingBottom() - rx_grid * 1.5F - ry_grid + top;
		chartBounds.set(leftMargin, top, right, bottom);
	}

	/**
	 * Returns the tight ink width of the text under the label paint, reusing textBounds instead of
	 * a new Rect per call.
	 */
	public final int measureTextWidth(String text) {
		Rect bounds = this.textBounds;
		this.labelPaint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	public final void updatePaths() {
		String[] labels = this.yLabels;
		int length = labels.length;
		if (length == 0) {
			throw new NoSuchElementException();
		}
		// computeChartBounds sizes the right margin from labelWidth, so the widest of the labels
		// is measured first.
		int maxWidth = this.measureTextWidth(labels[0]);
		for (int i = 1; i < length; ++i) {
			int width = this.measureTextWidth(labels[i]);
			if (maxWidth < width) {
				maxWidth = width;
			}
		}
		this.labelWidth = maxWidth;
		RectF bounds = this.chartBounds;
		this.computeChartBounds(bounds);
		float chartWidth = bounds.width();
		float chartHeight = bounds.height();
		float radius = this.cornerRadius;
		// Each hour gets a 24th of the width, the value scale runs 0 to 60 over the chart height,
		// and bars take 60 percent of their slot. For example, a 240 by 120 chart gives slots 10
		// wide, bars 6 wide, and a bar 60 tall for a value of 30.
		float slotWidth = chartWidth / 24.0F;
		float unitHeight = chartHeight / 60.0F;
		float barWidth = slotWidth * 0.6F;
		float[] barValues = this.values;
		Path[] paths = this.barPaths;
		int index = 0;

		for (int count = paths.length; index < count; ++index) {
			Path path = paths[index];
			path.reset();
			// Paths are built at the origin from only their size and corner radius, and draw
			// translates each one into place.
			float barHeight = barValues[index] * unitHeight;
			// Bars shorter than the corner radius are left empty
			if (!(barHeight < radius)) {
				RoundedPathDrawer.addRoundedRect(path, barWidth, barHeight, radius, radius, 0.0F, 0.0F);
			}
		}

	}

	public final void updateLabelPositions() {
		RectF b = this.chartBounds;
		float width = b.width();
		float height = b.height();
		float top = b.top;
		float left = b.left;
		float barSlotWidth = width / 24.0F;
		float[] gridXs = this.gridX;
		float[] labelXs = this.xLabelX;
		String[] xLabels = this.xLabels;
		int i = 0;

		for (int length = labelXs.length; i < length; ++i) {
			int xLabelW = this.measureTextWidth(xLabels[i]);
			// Grid lines fall every six hour slots from the left edge, so the fifth line is the
			// right edge. Each label starts half its width before its line, which centers it on
			// that line.
			float xLabelX = left + (float) i * 6.0F * barSlotWidth;
			gridXs[i] = xLabelX;
			labelXs[i] = xLabelX - (float) xLabelW / 2.0F;
		}

		// The font-metric top is negative, so subtracting half of top plus bottom moves the
		// baseline to center the text vertically on a grid line.
		float labelH = this.labelPaint.getFontMetrics().top + this.labelPaint.getFontMetrics().bottom;
		float gridSpacingY = height / 2.0F;
		float[] yLabelYs = this.yLabelY;
		float[] gridYs = this.gridY;
		int i1 = 0;

		for (int length1 = yLabelYs.length; i1 < length1; ++i1) {
			float labelY = top + (float) (2 - i1) * gridSpacingY - labelH / 2.0F;
			yLabelYs[i1] = labelY;
		}

		int i2 = 0;
		for (int length2 = gridYs.length; i2 < length2; ++i2) {
			// Grid lines are stored top to bottom: the top edge, the middle and the bottom edge.
			float gridY = top + (float) i2 * gridSpacingY;
			gridYs[i2] = gridY;
		}

	}

	/**
	 * Overrides draw instead of onDraw. super.draw paints the background first, and then the grid,
	 * bars and labels go on top in that order.
	 */
	public void draw(@NotNull Canvas canvas) {
		Intrinsics.checkNotNullParameter(canvas, "canvas");
		super.draw(canvas);
		RectF b = this.chartBounds;

		float width = b.width();
		float height = b.height();
		float top = b.top;
		float left = b.left;
		Paint gridPaint = this.gridPaint;
		float slotW = width / 24.0F;
		float targetH = height / 60.0F;

		int length = this.gridY.length;
		for (int i = 0; i < length; ++i) {
			float gridYLevel = this.gridY[i];
			canvas.drawLine(left, gridYLevel, left + width, gridYLevel, gridPaint);
		}
		int length1 = this.gridX.length;
		for (int i = 0; i < length1; ++i) {
			float gridXLevel = this.gridX[i];
			canvas.drawLine(gridXLevel, top, gridXLevel, top + height, gridPaint);
		}

		Path[] paths = this.barPaths;
		float[] barValues = this.values;
		Paint paint = this.barPaint;
		int i = 0;

		for (int length2 = paths.length; i < length2; ++i) {
			int k = i;
			float h = barValues[k];
			// Zero values and bars whose path stayed empty are skipped.
			if (!(h == 0.0F)) {
				Path path = paths[k];
				if (!path.isEmpty()) {
					int save = canvas.save();
					// Offsetting by 0.2 of a slot centers the 0.6-slot bar, and raising it by its
					// height puts its base on the bottom edge. With slots 10 wide, hour 3 spans 32
					// to 38 from the left.
					canvas.translate(((float) k + 0.19999999F) * slotW + left, top + height - h * targetH);

					try {
						canvas.drawPath(path, paint);
					} finally {
						canvas.restoreToCount(save);
					}
				}
			}
		}

		Paint labelPaint = this.labelPaint;
		// The hour labels sit one text size below the chart's bottom, centered on that line the
		// same way as the value labels.
		float xLabelY = top + height + this.textSize - (labelPaint.getFontMetrics().bottom + labelPaint.getFontMetrics().top) / 2.0F;
		float[] xLabelXs = this.xLabelX;
		String[] xLabels = this.xLabels;
		int i1 = 0;

		for (int xLabelCount = xLabelXs.length; i1 < xLabelCount; ++i1) {
			int index = i1;
			String lbl = xLabels[index];
			boolean b_xLabels = lbl.length() > 0;
			// The empty fifth label is not drawn.
			if (b_xLabels) {
				canvas.drawText(lbl, xLabelXs[index], xLabelY, labelPaint);
			}
		}

		// Value labels start textPadding to the right of the plot, inside the margin that
		// computeChartBounds reserved for them.
		float labelX = left + width + this.textPadding;
		float[] yLabelYs = this.yLabelY;
		String[] yLabels = this.yLabels;
		int i2 = 0;

		for (int yLabelCount = yLabelYs.length; i2 < yLabelCount; ++i2) {
			int j = i2;
			float yy = yLabelYs[j];
			String lbl = yLabels[j];
			canvas.drawText(lbl, labelX, yy, labelPaint);
		}
	}

	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Bounds and bar paths must be rebuilt first, because updateLabelPositions reads the
		// chartBounds that updatePaths fills.
		this.updatePaths();
		this.updateLabelPositions();
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the width from the default measurement but takes the height straight from the spec
		// size, whatever its mode.
		int h = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(this.getMeasuredWidth(), h);
	}

	public final void setTintColor(final int tint) {
		this.tintColor = tint;
		this.barPaint.setColor(this.tintColor);
		// Labels and grid keep the tint's low 24 RGB bits and replace its alpha byte with their
		// own fixed ones, so both follow the hue at different transparency. Only invalidate
		// follows, since the bar paths do not depend on color.
		this.labelPaint.setColor(16777215 & tint | -1996488704);
		int r = tint & 16777215;
		this.gridPaint.setColor(1342177280 | r);
		this.invalidate();
	}

	public final void setValues(@NotNull List<Float> valuesY) {
		Intrinsics.checkNotNullParameter(valuesY, "valuesY");
		int biggest = valuesY.size() - 1;
		float[] dstArray = this.values;
		int i = 0;

		for (int count = dstArray.length; i < count; ++i) {
			int idx = i;
			// Indices past the end of the list become 0, and entries beyond the 24th are ignored,
			// so a list of 10 fills hours 0 to 9 and clears the rest. A null entry throws when
			// unboxed.
			dstArray[idx] = biggest < idx ? 0.0F : valuesY.get(idx);
		}

		// updatePaths recomputes the bounds and bar shapes for the new values. Label positions
		// depend only on size and are left as they are.
		this.updatePaths();
		this.invalidate();
	}

	public static final class Companion {
		public Companion() {
			
		}

		public Companion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
