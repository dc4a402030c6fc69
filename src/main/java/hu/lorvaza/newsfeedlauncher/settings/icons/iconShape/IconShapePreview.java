/*
 * Shows a single masked icon preview, centered horizontally just below the top padding. The
 * constructor builds the MaskedDrawable from resources and makes this view its callback. onMeasure
 * takes the offered width and a height of padding plus one icon. layout then derives the
 * horizontal offset from that width and sizes the drawable to an iconSize square at the origin.
 * draw translates the canvas by the stored offsets before drawing the drawable, and setMask swaps
 * the path and redraws.
 */
package hu.lorvaza.newsfeedlauncher.settings.icons.iconShape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.icons.IconShapeHelper;
import hu.lorvaza.newsfeedlauncher.icons.MaskedDrawable;

public final class IconShapePreview extends View {
    public final MaskedDrawable maskDrawable;
    public final int iconSize;
    public float offsetX;
    public float offsetY;

    public IconShapePreview(@NonNull Context context,
                            @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public IconShapePreview(@NonNull Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.iconSize = getResources()
                .getDimensionPixelSize(R.dimen.app_icon_view_default_size);

        final MaskedDrawable maskDrawable;
        maskDrawable = IconShapeHelper.createDrawable(getResources());
        // Being the callback lets the drawable request redraws of this view; verifyDrawable below
        // must accept it for those requests to be honored.
        maskDrawable.setCallback(this);
        this.maskDrawable = maskDrawable;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        MaskedDrawable maskedDrawable = this.maskDrawable;
        final float offsetX = this.offsetX;
        final float offsetY = this.offsetY;
        // Saving and restoring in finally keeps the translation from leaking into anything drawn
        // later on this canvas, even if drawing throws.
        final int restoreValue = canvas.save();
        try {
            canvas.translate(offsetX, offsetY);
            maskedDrawable.draw(canvas);
        } finally {
            canvas.restoreToCount(restoreValue);
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        final int iconSize = this.iconSize;
        // The drawable stays at (0,0) and only the canvas moves: a measured width of 300 with
        // iconSize 100 gives offsetX 100, so the icon is centered.
        this.offsetX = (getMeasuredWidth() - iconSize) / 2f;
        this.offsetY = getPaddingTop();
        this.maskDrawable.setBounds(0, 0, iconSize, iconSize);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth(); // use available space
        final int height = getPaddingTop() + iconSize + getPaddingBottom();
        this.setMeasuredDimension(width, height);
    }

    public final void setMask(@Nullable Path mask) {
        // The path is handed to the drawable as given, null included; invalidate makes the new
        // shape appear on the next frame.
        this.maskDrawable.setMaskPath(mask);
        this.invalidate();
    }

    @Override
    public boolean verifyDrawable(@NonNull Drawable who) {
        return maskDrawable.equals(who) || super.verifyDrawable(who);
    }
}
