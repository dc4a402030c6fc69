/*
 * An image view that Glide can load into directly, since it is its own load target. Glide asks it
 * for a size: it answers at once when the view is laid out with a positive size, and otherwise
 * parks the callback until the next onLayout. Every load callback ends in applyDrawable, which
 * swaps the shown drawable and stops or starts any animation it carries. onStart and onStop pause
 * and resume that same animation. A styled boolean attribute switches a gradient foreground on or
 * off.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.CompatImageView;

public final class NewsFeedImageView extends CompatImageView implements Target<Drawable> {

    public boolean foregroundGradient;
    /**
     * Held for Glide through getRequest and setRequest, so a later load into this view can find
     * the earlier request.
     */
    public Request request;
    // Size callback that waits for the next layout pass
    public SizeReadyCallback pendingSizeCallback;

    /**
     * The drawable now shown, if it is Animatable, else null; kept so it can be stopped before it
     * is replaced and paused with the lifecycle.
     */
    public Animatable animation;
    /**
     * While true, getSize defers the callback even when a positive size is already known; onLayout
     * clears it after delivering the deferred size.
     */
    public boolean layoutPending;

    public NewsFeedImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NewsFeedImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.NewsFeedImageView);
        // Default false leaves no foreground.
        setForegroundGradient(a.getBoolean(R.styleable.NewsFeedImageView_foregroundGradient, false));
        // The TypedArray must be recycled once read and is not used after this.
        a.recycle();
        // Center crop fills the whole view and crops whatever overflows, so the image is never
        // letterboxed.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public final boolean getForegroundGradient() {
        return this.foregroundGradient;
    }

    public final void setForegroundGradient(boolean value) {
        // Since the field starts false, a false attribute does nothing here, and a true one builds
        // the gradient drawable exactly once.
        if (foregroundGradient != value) {
            foregroundGradient = value;
            if (foregroundGradient) {
                applyForegroundGradient();
            } else {
                setForeground(null);
            }
        }
    }

    public final void applyForegroundGradient() {
        // The shader comes from the factory rather than a fixed shader, so ShapeDrawable can
        // rebuild the gradient whenever the bounds change size.
        ShapeDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        drawable.setShaderFactory(ShaderFactories.GRADIENT);
        setForeground(drawable);
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void setRequest(Request imageRequest) {
        request = imageRequest;
    }

    @Override
    public void onStart() {
        if (animation != null) {
            animation.start();
        }
    }

    @Override
    public void onStop() {
        if (animation != null) {
            animation.stop();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void getSize(SizeReadyCallback callback) {
        // Example: before the first layout the view is 0x0, so the callback is stored and onLayout
        // later reports, say, 1080x600. Only one callback is kept, and a second call replaces the
        // first.
        if (!layoutPending) {
            int width = getWidth();
            int height = getHeight();
            if (width > 0 && height > 0) {
                callback.onSizeReady(width, height);
            } else {
                pendingSizeCallback = callback;
            }
        } else {
            pendingSizeCallback = callback;
        }
    }

    @Override
    public void removeCallback(SizeReadyCallback callback) {
        // Matching the instance means removing a stale callback cannot drop a newer one stored
        // since.
        if (callback == pendingSizeCallback) {
            pendingSizeCallback = null;
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // The given placeholder is ignored and the view is left empty.
        applyDrawable(null);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        applyDrawable(drawable);
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        applyDrawable(drawable);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        showDrawable(resource, transition);
    }

    public void onLoadPlaceholder(Drawable placeholder) {
        applyDrawable(placeholder);
        // Asks for a layout pass, which is also what delivers any size callback still waiting in
        // onLayout.
        requestLayout();
    }

    public final void applyDrawable(Drawable drawable) {
        if (animation != null) {
            // The old animation is stopped before it is replaced, so it does not keep running once
            // it is no longer shown.
            animation.stop();
        }
        animation = drawable instanceof Animatable ? (Animatable) drawable : null;
        setImageDrawable(drawable);
        if (animation != null) {
            animation.start();
        }
    }

    public void showDrawable(Drawable drawable, Transition<? super Drawable> transition) {
        // The transition is ignored and the resource appears at once.
        applyDrawable(drawable);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The size is read after super.onLayout, so it is the new one; the field is cleared after
        // the call so the callback fires only once.
        SizeReadyCallback pendingSizeCallback = this.pendingSizeCallback;
        if (pendingSizeCallback != null) {
            pendingSizeCallback.onSizeReady(getWidth(), getHeight());
            this.pendingSizeCallback = null;
            layoutPending = false;
        }
    }
}
