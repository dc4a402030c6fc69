/*
 * Gives an image view its own foreground drawable, taken from android:foreground in XML or set in
 * code. The drawable is drawn over the image, sized to the view, kept in step with drawable state,
 * and registered with this view as callback so it can animate. setForegroundInternal is the one
 * place that swaps the drawable. The draw, state, jump, size and verifyDrawable overrides forward
 * view events to it.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import hu.lorvaza.newsfeedlauncher.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class CompatImageView extends AppCompatImageView {

    public CompatImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CompatImageView);
        Intrinsics.checkNotNullExpressionValue(typedArray, "obtainStyledAttributes(...)");

        Drawable foreground = typedArray.getDrawable(R.styleable.CompatImageView_android_foreground);
        if (foreground != null) {
            // Passes false because invalidating during construction is not needed.
            setForegroundInternal(foreground, false);
        }
        typedArray.recycle();
    }

    public CompatImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, final DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public CompatImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Drawable foregroundDrawable = this.foregroundDrawable;
        if (foregroundDrawable != null) {
            foregroundDrawable.draw(canvas);
        }
    }

    @Override
    public boolean verifyDrawable(Drawable drawable) {
        // Accepting the foreground lets its invalidate and schedule requests reach this view.
        return Intrinsics.areEqual(drawable, this.foregroundDrawable) || super.verifyDrawable(drawable);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable foregroundDrawable = this.foregroundDrawable;
        if (foregroundDrawable != null && foregroundDrawable.isStateful()) {
            // Copies states such as pressed or focused to a stateful foreground.
            foregroundDrawable.setState(this.getDrawableState());
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable foregroundDrawable = this.foregroundDrawable;
        if (foregroundDrawable != null) {
            // Ends any state-change animation so the foreground shows its final state at once.
            foregroundDrawable.jumpToCurrentState();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable foregroundDrawable = this.foregroundDrawable;
        if (foregroundDrawable != null) {
            // Bounds follow the view size, which covers drawables set before the first measure.
            foregroundDrawable.setBounds(0, 0, w, h);
        }
    }

    @Override
    public final Drawable getForeground() {
        return this.foregroundDrawable;
    }

    public final void setForegroundInternal(Drawable drawable, boolean invalidate) {
        // Setting the same drawable again does nothing, so callback, state and bounds are not
        // redone.
        if (Intrinsics.areEqual(foregroundDrawable, drawable)) {
            return;
        }
        final Drawable foregroundDrawable = this.foregroundDrawable;
        if (foregroundDrawable != null) {
            // Cancels scheduled frames of the outgoing drawable.
            this.unscheduleDrawable(foregroundDrawable);
        }
        this.foregroundDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            if (drawable.isStateful()) {
                drawable.setState(this.getDrawableState());
            }
            // Uses the measured size, which is 0x0 before the first measure; onSizeChanged then
            // sets the real bounds.
            drawable.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        }
        if (invalidate) {
            this.invalidate();
        }
    }

    @Override
    public final void setForeground(Drawable drawable) {
        this.setForegroundInternal(drawable, true);
    }

    public final void setForegroundResource(final int resId) {
        // Like setForeground, this sets the callback, state and bounds and invalidates.
        this.setForegroundInternal(this.getResources().getDrawable(resId, null), true);
    }

    public Drawable foregroundDrawable;
}
