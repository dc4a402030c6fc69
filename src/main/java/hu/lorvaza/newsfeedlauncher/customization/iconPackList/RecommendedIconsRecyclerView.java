/*
 * A SpringRecyclerView subclass that paints a rounded rectangle behind its content. The rectangle
 * uses the theme's colorBackground, and its corner radius comes from the cornerRadius dimension
 * resource.
 */
package hu.lorvaza.newsfeedlauncher.customization.iconPackList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;
import hu.lorvaza.springrecyclerview.SpringRecyclerView;

public final class RecommendedIconsRecyclerView extends SpringRecyclerView {

    public final int paintColor;
    public final Paint paint;
    public final float cornerRadius;

    public RecommendedIconsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendedIconsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paintColor = ThemeUtils.resolveColor(context, android.R.attr.colorBackground);
        paint = new Paint();
        cornerRadius = context.getResources().getDimension(R.dimen.cornerRadius);
        paint.setColor(paintColor);
        // ViewGroups skip their own draw pass by default; clearing that flag makes the overridden
        // draw run, so the rounded background appears.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        final float cornerRadius = this.cornerRadius;
        // It is painted before super.draw so that items render on top of it; children are not
        // clipped to the rounded corners.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, paint);
        super.draw(canvas);
    }
}
