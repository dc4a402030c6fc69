/*
 * Draws a battery level as a translucent fill that rises from the bottom edge, with the level as
 * centred percentage text on top. setBatteryLevel turns the integer level into a fraction and a
 * formatted string, then updates the fill rectangle and the text layout. The text layout is
 * rebuilt on measure, size change and typeface change, and only while the view is attached and has
 * positive inner width. draw paints the background, then the fill, then the text, with the whole
 * view clipped to its background outline.
 */
package hu.lorvaza.newsfeedlauncher.widgets.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import java.text.NumberFormat;

import hu.lorvaza.fonts.Tintable;
import hu.lorvaza.fonts.ViewAttributeLoader;
import hu.lorvaza.newsfeedlauncher.R;

import kotlin.jvm.internal.Intrinsics;

public final class BatteryLevelView extends View implements Tintable {

    public final TextPaint textPaint = new TextPaint();
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF fillRect = new RectF();
    /**
     * Alpha out of 255 for the fill paint, so the fill stays faint over the background.
     */
    public int progressAlpha = 34;
    public int trackColor = Color.WHITE;
    /**
     * Starts at -1, so the constructor's first setBatteryLevel call passes the change check for
     * any other value and builds the text and fill.
     */
    public int batteryLevel = -1;
    public float progress;

    public String batteryLevelText = "";
    public StaticLayout textLayout;
    public float textX;
    public float textY;
    public float textWidth;
    public boolean showPercentage = true;
    public float radius;

    /**
     * The layout spans the full inner width and is centre-aligned, so the text is centred
     * horizontally even though textX is only the left padding. A layout rebuilt before attachment
     * or with zero width would be useless, so those cases return and are retried on the next
     * measure.
     */
    public final void buildTextLayout() {
        if (!isAttachedToWindow()) {
            return;
        }
        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        final String value = batteryLevelText;
        final float oldWidth = textWidth;
        textWidth = textPaint.measureText(value);
        // An existing layout is kept while the measured text width stays the same; resetTextLayout
        // nulls it to force a rebuild.
        if (textLayout == null || oldWidth != textWidth) {
            textLayout = StaticLayout.Builder.obtain(value, 0, value.length(), textPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setMaxLines(1)
                    .build();
        }
        updateTextPosition();
    }

    public final void updateFillRect() {
        final float height = getHeight();
        // The fill covers the bottom fraction of the height: at level 77 and height 200, top is
        // 200 × 0.23 = 46, leaving 154 pixels filled.
        final float top = height * (1.0f - progress);
        fillRect.set(0.0f, top, getWidth(), height);
    }

    public final void updateTextPosition() {
        final StaticLayout textLayout = this.textLayout;
        if (textLayout != null) {
            final int paddingTop = getPaddingTop();
            final int textHeight = textLayout.getHeight();
            final int heightWithoutPadding = getHeight() - paddingTop - getPaddingBottom();
            textX = getPaddingLeft();
            // Centres the text vertically inside the padding: height 100, top and bottom padding
            // 10 and layout height 30 give textY = 10 + (80 − 30) / 2 = 35.
            textY = paddingTop + ((heightWithoutPadding - textHeight) / 2.0f);
        }
    }

    public final void resetTextLayout() {
        textLayout = null;
        buildTextLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        // The save and restore keep the translate for the text from leaking to whatever draws
        // after this view.
        final int restoreToCount = canvas.save();

        try {
            super.draw(canvas);
            canvas.drawRect(
                    fillRect,
                    trackPaint
            );
            if (showPercentage) {
                StaticLayout layout = textLayout;
                if (layout != null) {
                    canvas.translate(textX, textY);
                    layout.draw(canvas);
                }
            }
        } finally {
            canvas.restoreToCount(restoreToCount);
        }
    }

    public final int getBatteryLevel() {
        return batteryLevel;
    }

    public final void setBatteryLevel(int value) {
        if (batteryLevel != value) {
            batteryLevel = value;
            // The level is divided by 100 and not clamped, so values outside 0 to 100 give a fill
            // above the top or below the bottom.
            progress = value / 100.0f;
            final String text = progressPercentFormat.format(value / 100.0d);
            setBatteryLevelText(text);
            updateFillRect();
            invalidate();
        }
    }

    public final int getProgressAlpha() {
        return progressAlpha;
    }

    public final void setProgressAlpha(@IntRange(from = 0, to = 255) int value) {
        if (progressAlpha != value) {
            progressAlpha = value;
            trackPaint.setAlpha(value);
            invalidate();
        }
    }

    @ColorInt
    public final int getTextColor() {
        return textPaint.getColor();
    }

    public final void setTextColor(@ColorInt int value) {
        textPaint.setColor(value);
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        buildTextLayout();
    }

    @ColorInt
    public final int getTrackColor() {
        return trackColor;
    }

    public final void setTrackColor(@ColorInt int color) {
        if ((trackColor != color)) {
            trackColor = color;
            // Paint.setColor also replaces the alpha with the colour's own, so the current alpha
            // is saved and put back to keep progressAlpha.
            final int alpha = trackPaint.getAlpha();
            trackPaint.setColor(color);
            trackPaint.setAlpha(alpha);
            invalidate();
        }
    }

    public final float getRadius() {
        return radius;
    }

    public final void setRadius(@Px float value) {
        if (radius != value) {
            radius = value;
            invalidate();
        }
    }

    public final boolean getShowPercentage() {
        return showPercentage;
    }

    public final void setShowPercentage(boolean value) {
        if (showPercentage != value) {
            showPercentage = value;
            invalidate();
        }
    }

    @Override
    public void setTypeface(@Nullable Typeface tf) {
        textPaint.setTypeface(tf);
        // A new typeface changes the text width, so the layout is discarded and rebuilt rather
        // than reused.
        resetTextLayout();
        invalidate();
    }

    private void setBatteryLevelText(String value) {
        // Unchanged text skips the rebuild and redraw that setBatteryLevel would otherwise
        // trigger.
        if (!Intrinsics.areEqual(batteryLevelText, value)) {
            batteryLevelText = value;
            resetTextLayout();
            invalidate();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change needs a new layout and a height change moves the fill top, so both are
        // redone here.
        resetTextLayout();
        updateFillRect();
    }

    public BatteryLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public BatteryLevelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Without this the framework may skip draw for a view with no background, and neither fill
        // nor text would appear.
        setWillNotDraw(false);

        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.BatteryLevelView, defStyleAttr, 0);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Sixteen density-independent pixels, used as both the default radius and the text size.
        final float defaultRadius = displayMetrics.density * 16;
        // Attribute indices follow the R.styleable.BatteryLevelView order: 0 is level, 1 is radius,
        // 2 is text colour and 3 is track colour.
        setTrackColor(a.getColor(R.styleable.BatteryLevelView_batteryTrackColor, Color.WHITE));
        // These setters run before the view is attached, so the layout build inside
        // setBatteryLevel returns early; the text appears once onMeasure runs.
        setBatteryLevel(a.getInt(R.styleable.BatteryLevelView_batteryLevel, 77));
        setRadius(a.getDimension(R.styleable.BatteryLevelView_batteryRadius, defaultRadius));
        setTextColor(a.getColor(R.styleable.BatteryLevelView_batteryTextColor, Color.BLACK));
        a.recycle();
        ViewAttributeLoader.loadAttributes(BatteryLevelView.this, attrs);

        // Sets the fill colour and alpha directly, since setTrackColor skipped the paint when the
        // attribute matched the initial white.
        trackPaint.setColor(trackColor);
        trackPaint.setAlpha(progressAlpha);

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(defaultRadius);

        // Clipping to the background outline gives the fill and text the same shape as the
        // background drawable.
        setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        setClipToOutline(true);
    }

    public static final class Companion {
        public Companion() {
        }
    }

    public static final Companion Companion = new Companion();
    public static final NumberFormat progressPercentFormat;

    static {
        final NumberFormat format = NumberFormat.getPercentInstance();
        // Zero fraction digits, so a level of 77 formats 0.77 in the locale's percent style, such
        // as 77%.
        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        progressPercentFormat = format;
    }
}
