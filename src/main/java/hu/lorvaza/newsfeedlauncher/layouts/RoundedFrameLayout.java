/*
 * A FrameLayout whose background and children are both clipped to a rounded path. The path is
 * rebuilt whenever the size or padding changes and is applied around the whole draw pass. The
 * corner radius is read from the cornerRadius dimension resource.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.drawing.RoundedPathDrawer;

public final class RoundedFrameLayout extends FrameLayout {

    public final Path clipPath = new Path();
    public final float cornerRadius;

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        cornerRadius = getResources().getDimension(R.dimen.cornerRadius);
        // FrameLayout skips its own draw by default; clearing the flag makes the clipping draw
        // override run.
        setWillNotDraw(false);
    }

    public final void updateClipPath() {
        final int paddingLeft = this.getPaddingLeft();
        final int paddingRight = this.getPaddingRight();
        // The path spans the width between the horizontal paddings but the full height, ignoring
        // vertical padding. For example, width 300 with paddings 16 and 16 gives a path 268 wide,
        // shifted right by 16 so it covers x 16 to 284.
        final float width = this.getWidth() - paddingLeft - paddingRight;
        final float height = this.getHeight();
        final Path path = this.clipPath;
        final float radius = this.cornerRadius;
        path.reset();

        RoundedPathDrawer.addRoundedRect(path, width, height, radius, radius, 0.0f, 0.0f);

        path.close();
        path.offset((float) paddingLeft, 0.0f);
    }

    @Override
    public void draw(final Canvas canvas) {
        // Clipping in draw rather than dispatchDraw also clips the background. Restoring in
        // finally keeps the clip from reaching later drawing even if super.draw throws.
        final int saveCount = canvas.save();
        canvas.clipPath(this.clipPath);
        try {
            super.draw(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.updateClipPath();
    }

    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        super.setPadding(left, top, right, bottom);
        this.updateClipPath();
    }
}
