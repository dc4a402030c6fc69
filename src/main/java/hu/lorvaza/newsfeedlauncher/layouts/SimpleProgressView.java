/*
 * A horizontal progress bar drawn as two rounded rectangles: a full-width bar and a
 * progress-length bar laid over it, both centred vertically inside the padding. Attributes from
 * the SimpleProgressView styleable set the progress, thickness, corner radius and colours, and the
 * setters keep the paints and rects in sync. updateRects rebuilds the rects on a size, progress or
 * thickness change, and onDraw paints them. onMeasure wraps the height to the thickness unless an
 * exact height is given.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import hu.lorvaza.newsfeedlauncher.R;

public final class SimpleProgressView extends View {
	
	public final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final RectF indicatorRect = new RectF();
	
	public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final RectF trackRect = new RectF();
	
	/**
	 * This is read as a percentage, since updateRects divides it by 100. Nothing clamps it, so
	 * values outside 0..100 make the indicator shorter than the thickness or longer than the
	 * track.
	 */
	public int progress = 0;
	public int trackThickness;
	public float trackCornerRadius;
	
	public int trackColor;
	public int indicatorColor;
	
	public SimpleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SimpleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleProgressView, 0, 0);
		
		progress = typedArray.getInteger(R.styleable.SimpleProgressView_progress, 0);
		// Without the attribute this defaults to 8dp truncated to whole pixels; at density 2.625,
		// for example, that is 21px.
		trackThickness = typedArray.hasValue(R.styleable.SimpleProgressView_trackThickness) ?
				typedArray.getDimensionPixelSize(R.styleable.SimpleProgressView_trackThickness, 0) :
				(int) (8.0f * context.getResources().getDisplayMetrics().density);
		// Without the attribute this defaults to 2dp.
		trackCornerRadius = typedArray.hasValue(R.styleable.SimpleProgressView_trackCornerRadius) ?
				typedArray.getDimension(R.styleable.SimpleProgressView_trackCornerRadius, 0.0f) :
				context.getResources().getDisplayMetrics().density * 2f;
		
		int defaultTrackColor = Color.WHITE;
		trackColor = typedArray.getColor(R.styleable.SimpleProgressView_trackColor, defaultTrackColor);
		
		// The default indicator colour is the track's RGB at alpha 0x50; the white default
		// 0xFFFFFFFF gives 0x50FFFFFF.
		int defaultIndicatorColor = (trackColor & 0x00FFFFFF) | 0x50000000;
		indicatorColor = typedArray.hasValue(R.styleable.SimpleProgressView_indicatorColor) ?
				typedArray.getColor(R.styleable.SimpleProgressView_indicatorColor, 0) :
				defaultIndicatorColor;
		
		typedArray.recycle();
		
		trackPaint.setColor(trackColor);
		indicatorPaint.setColor(indicatorColor);
		indicatorPaint.setAlpha((indicatorColor >> 24) & 0xFF);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateRects();
	}
	
	public final void updateRects() {
		int totalWidth = getWidth();
		int totalHeight = getHeight();
		
		// Before the first layout both sizes are zero. The rects then keep their previous values
		// until onSizeChanged rebuilds them.
		if (totalWidth <= 0 || totalHeight <= 0) {
			return;
		}
		
		float left = getPaddingLeft();
		float right = totalWidth - getPaddingRight();
		
		int paddingBottom = getPaddingBottom();
		int paddingTop = getPaddingTop();
		int availableHeight = totalHeight - paddingTop - paddingBottom;
		
		// This centres the track in the padded area. For example, height 40, paddings 4 and 4 and
		// thickness 8 give an available height of 32 and an offset of 12, so the rect runs from 16
		// to 24. Integer division drops an odd remainder.
		int verticalOffset = (availableHeight - trackThickness) / 2;
		float top = paddingTop + verticalOffset;
		float bottom = totalHeight - (paddingBottom + verticalOffset);
		
		trackRect.set(left, top, right, bottom);
		
		boolean isRtl = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
		// The thickness is reserved so the indicator is never shorter than the track is thick. For
		// example, width 208, thickness 8 and progress 50 give usable 200 and length 100, so the
		// indicator runs from 0 to 108.
		float usableWidth = (right - left) - trackThickness;
		float indicatorLength = usableWidth * getProgress() / 100f;
		
		// In right-to-left layouts the indicator is anchored to the right edge and grows leftward.
		float indicatorLeft = isRtl ? (right - trackThickness - indicatorLength) : left;
		float indicatorRight = isRtl ? right : indicatorLeft + trackThickness + indicatorLength;
		
		indicatorRect.set(indicatorLeft, top, indicatorRight, bottom);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		float radius = trackCornerRadius;
		// The full-width rect uses indicatorPaint and the progress rect laid over it uses
		// trackPaint, so the filled part shows trackColor over an indicatorColor background.
		canvas.drawRoundRect(trackRect, radius, radius, indicatorPaint);
		canvas.drawRoundRect(indicatorRect, radius, radius, trackPaint);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Height is the paddings plus the thickness, for example 4 + 4 + 8 = 16. Under AT_MOST it
		// is capped by the given size, so a limit of 10 yields 10. EXACTLY keeps super's height,
		// and the width always comes from super.
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			int requiredHeight = getPaddingTop() + getPaddingBottom() + trackThickness;
			setMeasuredDimension(getMeasuredWidth(), requiredHeight);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			int requiredHeight = getPaddingTop() + getPaddingBottom() + trackThickness;
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), Math.min(requiredHeight, heightSize));
		}
	}
	
	public final int getProgress() {
		return progress;
	}
	
	public final void setProgress(int newProgress) {
		// An equal value is ignored. A change rebuilds the rects at once because no size change
		// will trigger onSizeChanged for it.
		if (this.progress != newProgress) {
			this.progress = newProgress;
			updateRects();
			invalidate();
		}
	}
	
	public final int getTrackThickness() {
		return trackThickness;
	}
	
	public final void setTrackThickness(int thickness) {
		if (this.trackThickness != thickness) {
			this.trackThickness = thickness;
			// The rects and the wrapped height depend on the thickness.
			updateRects();
			requestLayout();
			invalidate();
		}
	}
	
	public final float getTrackCornerRadius() {
		return trackCornerRadius;
	}
	
	public final void setTrackCornerRadius(float radius) {
		if (this.trackCornerRadius != radius) {
			this.trackCornerRadius = radius;
			// The radius is read only in onDraw, so a redraw is enough and the rects need no
			// rebuild.
			invalidate();
		}
	}
	
	public final int getTrackColor() {
		return trackColor;
	}
	
	public final void setTrackColor(int color) {
		if (this.trackColor != color) {
			this.trackColor = color;
			// Only the paint changes; the default indicator colour derived from the track colour
			// at construction is not recomputed.
			trackPaint.setColor(color);
			invalidate();
		}
	}
	
	public final int getIndicatorColor() {
		return indicatorColor;
	}
	
	public final void setIndicatorColor(int color) {
		if (this.indicatorColor != color) {
			this.indicatorColor = color;
			indicatorPaint.setColor(color);
			indicatorPaint.setAlpha((color >> 24) & 0xFF);
			invalidate();
		}
	}
}
