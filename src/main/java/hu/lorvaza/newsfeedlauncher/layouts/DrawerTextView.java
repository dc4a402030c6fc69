/*
 * Drawer row text view that shows an icon at its start and, while activated, a theme-tinted
 * highlight behind its content. It also acts as a Glide Target: getSize gives Glide a square of
 * iconSize pixels and the view holds Glide's Request. Every placeholder, failure, clear or result
 * ends in setIcon. The highlight drawable is created lazily on first use, and setActivated and
 * layout keep its bounds in line with the measured size.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import hu.lorvaza.newsfeedlauncher.settings.AppSettings;

import hu.lorvaza.newsfeedlauncher.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;

public final class DrawerTextView extends AppCompatTextView implements Target {
    public Drawable activeDrawable;
    public final int iconSize;
    public Request request;

    /**
     * Mask bit 2 nulls attributeSet and bit 4 zeroes defStyleAttr.
     */
    public DrawerTextView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Created once and cached, so its tint and blur-dependent alpha reflect the theme and setting
     * at first use. checkNotNull throws if the drawable resource cannot be loaded.
     */
    private final Drawable getActiveDrawable() {
        Drawable drawable = this.activeDrawable;
        if (drawable == null) {
            Context context = this.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            Resources resources = context.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
            drawable = ResourcesCompat.getDrawable(resources, R.drawable.newsfeed_feed_list_item_active_background, context.getTheme());
            Intrinsics.checkNotNull(drawable);
            // Before measurement both sizes are 0, so nothing shows until layout or setActivated
            // updates the bounds.
            drawable.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
            drawable.setTint(ThemeUtils.resolveColor(context, R.attr.preferenceBackground));
            if (AppSettings.getInstance(context).isBlurEnabled()) {
                drawable.setAlpha(resources.getInteger(R.integer.blur_control_color_alpha));
            }
            this.activeDrawable = drawable;
        }
        return drawable;
    }

    public DrawerTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public DrawerTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        // A pixel size used both for the icon bounds and as the size Glide is asked to load.
        this.iconSize = this.getResources().getDimensionPixelSize(R.dimen.feed_drawer_icon_size);
        this.setBackground(AppCompatResources.getDrawable(context, R.drawable.news_feed_feed_list_ripple_drawable));
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Only activated rows get the highlight, and it is painted before super.draw so the view's
        // background and text are drawn over it.
        if (this.isActivated()) {
            float scrollX = this.getScrollX();
            int saveCount = canvas.save();
            // Shifting by scrollX keeps the highlight fixed to the view instead of moving with
            // scrolled text.
            canvas.translate(scrollX, 0.0f);
            try {
                this.getActiveDrawable().draw(canvas);
            }
            finally {
                canvas.restoreToCount(saveCount);
            }
        }
        super.draw(canvas);
    }

    public final Drawable getIcon() {
        // Index 0 of getCompoundDrawables is the left slot, which setIcon fills.
        return this.getCompoundDrawables()[0];
    }

    @Override
    public Request getRequest() {
        return this.request;
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        Intrinsics.checkNotNullParameter(cb, "cb");
        int size = this.iconSize;
        // Both dimensions are iconSize, so Glide loads a square image.
        cb.onSizeReady(size, size);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        Drawable drawable = this.activeDrawable;
        if (drawable != null) {
            // Resizes a highlight that already exists; none is created here.
            drawable.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        // Clear, failure and start all pass their drawable, which may be null, to setIcon.
        this.setIcon(drawable);
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        this.setIcon(drawable);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        this.setIcon(drawable);
    }

    @Override
    public void onResourceReady(Object object, Transition transition) {
        // The result must be a Drawable, otherwise the cast throws ClassCastException.
        this.setResourceIcon((Drawable)object, transition);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        if (activated) {
            // Building and sizing the highlight on activation means draw finds it ready.
            this.getActiveDrawable().setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        }
    }

    public final void setIcon(Drawable drawable) {
        if (drawable == null) {
            // Null becomes a transparent ColorDrawable, which still reserves an iconSize gap so
            // the text does not shift while an icon loads.
            drawable = new ColorDrawable(Color.TRANSPARENT);
        }
        int size = this.iconSize;
        drawable.setBounds(0, 0, size, size);
        // only the start drawable is given, the other three are null
        this.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {
        Intrinsics.checkNotNullParameter(cb, "cb");
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * The transition is ignored, and the drawable is set at once.
     */
    public void setResourceIcon(Drawable resource, Transition transition) {
        Intrinsics.checkNotNullParameter(resource, "resource");
        this.setIcon(resource);
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        Intrinsics.checkNotNullParameter(who, "who");
        // Accepting activeDrawable as well as the superclass's drawables lets invalidation
        // requests for the highlight be honoured.
        if (Intrinsics.areEqual(this.activeDrawable, who) || super.verifyDrawable(who)) {
            return true;
        }
        return false;
    }
}
