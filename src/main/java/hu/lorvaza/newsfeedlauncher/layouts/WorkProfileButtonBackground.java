/*
 * A frame layout that paints a rounded rectangle in the theme's preference background color behind
 * its children. The clip path is rebuilt on every size change. draw fills only the clipped area,
 * restores the canvas, and then draws the children normally without clipping.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import hu.lorvaza.newsfeedlauncher.R;

import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;

public final class WorkProfileButtonBackground extends FrameLayout {
    public final int backgroundColor;
    public final float cornerRadius;
    public final Path clipPath;
    public final float iconOffset;

    public WorkProfileButtonBackground(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WorkProfileButtonBackground(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.backgroundColor = ThemeUtils.resolveColor(context, R.attr.preferenceBackground);
        this.cornerRadius = getResources().getDimension(R.dimen.preference_background_radius);
        this.clipPath = new Path();
        // Without this flag, a layout with no background skips draw(Canvas), and the fill would
        // never be painted.
        setWillNotDraw(false);
        // Half of the default app icon size, in pixels.
        this.iconOffset = getResources().getDimensionPixelSize(R.dimen.app_icon_view_default_size) / 2.0f;
    }

    public final void updateClipPath() {
        this.clipPath.reset();
        // This uses local coordinates, from 0 to getWidth. The bottom extends by a quarter of the
        // icon size, because iconOffset is already half of it.
        this.clipPath.addRoundRect(0.0f, 0.0f, (float) getWidth(), ((float) getHeight()) + (this.iconOffset / 2.0f), this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = this.clipPath;
        int save = canvas.save();
        // Clips before filling, so drawColor covers only the rounded shape and not the whole
        // canvas.
        canvas.clipPath(path);
        try {
            canvas.drawColor(this.backgroundColor);
        } finally {
            canvas.restoreToCount(save);
        }
        // Runs after the restore, so children draw on top of the fill and are not clipped to the
        // rounded shape.
        super.draw(canvas);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateClipPath();
    }
}
