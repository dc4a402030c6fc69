/*
 * A text view that draws a small arrow next to its text and turns it between pointing down (0°)
 * and up (180°) with a short animation. setUpAnimated drives the animator, which writes through
 * ARROW_ROTATION_PROPERTY into setArrowRotation, and each write triggers a redraw. layout places
 * the arrow at the start or end edge using the direction flag that onRtlPropertiesChanged keeps.
 * draw rotates the canvas around the arrow's center and paints the drawable, which
 * ArrowDrawableFactory creates on first draw.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import android.util.FloatProperty;
import android.animation.ObjectAnimator;

import hu.lorvaza.newsfeedlauncher.animation.AnimationPresets;

import hu.lorvaza.newsfeedlauncher.R;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class UpdateTextView extends AppCompatTextView {

    public static final class Companion {
        public Companion() {
        }

    }

    public static final Companion Companion = new Companion();
    /**
     * Lets ObjectAnimator set and read the rotation through these methods instead of by
     * reflection.
     */
    public static final FloatProperty<UpdateTextView> ARROW_ROTATION_PROPERTY = new FloatProperty<UpdateTextView>("arrowRotation") {
        @Override
        public void setValue(UpdateTextView updateTextView, float value) {
            updateTextView.setArrowRotation(value);
        }

        @Override
        public Float get(UpdateTextView updateTextView) {
            return updateTextView.getArrowRotation();
        }
    };
    public boolean isUp;
    public boolean isRtl;
    public float arrowRotation = 0.0f;
    public float arrowX;
    public float arrowY;
    public final ObjectAnimator arrowAnimator;
    public final int arrowSize;
    public final Lazy<Drawable> arrow;

    public UpdateTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The 0 to 90 range is only a placeholder, because setUpAnimated replaces the start and
        // end values before every start.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, ARROW_ROTATION_PROPERTY, 0.0f, 90.0f);
        animator.setInterpolator(AnimationPresets.DEFAULT_INTERPOLATOR);
        animator.setDuration(100L);
        this.arrowAnimator = animator;
        this.arrowSize = context.getResources().getDimensionPixelSize(R.dimen.update_text_view_icon_size);
        this.arrow = LazyKt.lazy(new ArrowDrawableFactory(context, this));
    }

    public UpdateTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    private final Drawable getArrow() {
        return this.arrow.getValue();
    }

    public final float getArrowRotation() {
        return this.arrowRotation;
    }

    public final void setArrowRotation(float rotation) {
        this.arrowRotation = rotation;
        invalidate();
    }

    /**
     * While a run is in progress, a call with the same direction returns so that run is not
     * restarted. A call with the other direction cancels it and animates from the current angle,
     * so a reversal at 90° goes 90 → 0 instead of jumping.
     */
    public final void setUpAnimated(boolean up) {
        ObjectAnimator objectAnimator = this.arrowAnimator;
        if (objectAnimator.isRunning()) {
            if (this.isUp == up) {
                return;
            }
            objectAnimator.cancel();
        }
        this.isUp = up;
        objectAnimator.setFloatValues(this.arrowRotation, up ? 180.0f : 0.0f);
        objectAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Skips the arrow when the view is fully transparent.
        if (!(getAlpha() == 0.0f)) {
            int size = this.arrowSize;
            float halfSize = ((float) size) / 2.0f;
            float x = this.arrowX;
            float y = this.arrowY;
            int save = canvas.save();
            try {
                // Rotates around the arrow's center (x + size/2, y + size/2), then translates so
                // the drawable's (0,0)–(size,size) bounds land at (x, y) and turn in place.
                canvas.rotate(this.arrowRotation, x + halfSize, halfSize + y);
                canvas.translate(x, y);
                getArrow().draw(canvas);
            } finally {
                canvas.restoreToCount(save);
            }
        }
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        int size = this.arrowSize;
        float halfSize = ((float) size) / 2.0f;
        // LTR leaves a half-size gap at the left edge; RTL leaves the same gap at the right edge.
        // For example, with size 24 and width 200, LTR gives 12, and RTL gives 200 − 12 − 24 =
        // 164, so the arrow spans 164..188.
        this.arrowX = this.isRtl ? (((float) getMeasuredWidth()) - halfSize) - ((float) size) : halfSize;
        // Centers the arrow vertically within the measured height.
        this.arrowY = ((float) (getMeasuredHeight() - size)) / 2.0f;
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        // Uses the resolved direction from getLayoutDirection, not the raw parameter.
        this.isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
