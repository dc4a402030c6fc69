/*
 * Root layout of the widget list. It is an overlay frame layout that clips its background, overlay
 * and children to a rounded rectangle. It takes its background and overlay colors from the app's
 * blur settings, and it consumes every touch while disabled. It finds its RecyclerView after
 * inflation and can report whether that list is scrolled to the very top.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import blur.OverlayFrameLayout;

import colors.AppColorsProvider;
import colors.BlurConfig;

import hu.lorvaza.newsfeedlauncher.R;

public final class WidgetListFragmentRootLayout extends OverlayFrameLayout {
    public final float cornerRadius;
    public final Path clipPath;
    public boolean disabled;
    public RecyclerView list;

    public WidgetListFragmentRootLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WidgetListFragmentRootLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.cornerRadius = context.getResources().getDimension(R.dimen.widget_drawer_corner_radius);
        this.clipPath = new Path();
        // Without this flag, the draw override, and with it the clip, could be skipped for this
        // layout.
        setWillNotDraw(false);
        applyAppColors(AppColorsProvider.getAppColors(context));
        setOverlayColorRatio(0.9f);
    }

    public final boolean getDisabled() {
        return this.disabled;
    }

    /**
     * Returns true only when the first child's top is not above the list and the first visible
     * adapter position is 0. It returns false when there are no children or the layout manager is
     * not linear. It needs list to be set, which onFinishInflate does.
     */
    public final boolean getListIsUp() {
        LinearLayoutManager linearLayoutManager;
        RecyclerView recyclerView = getList();
        View childAt = recyclerView.getChildAt(0);
        if (childAt == null || childAt.getY() < 0.0f) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layoutManager;
        } else {
            linearLayoutManager = null;
        }
        if (linearLayoutManager == null || linearLayoutManager.findFirstVisibleItemPosition() != 0) {
            return false;
        }
        return true;
    }

    public final RecyclerView getList() {
        return this.list;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        View view = findViewById(R.id.widget_list);
        // list stays null until inflation finishes, and the view with this id must be a
        // RecyclerView.
        this.list = (RecyclerView) view;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float radius = this.cornerRadius;
        this.clipPath.reset();
        // Rebuilt on every size change so the rounded clip always matches the current bounds.
        this.clipPath.addRoundRect(0.0f, 0.0f, (float) width, (float) height, radius, radius, Path.Direction.CW);
        this.clipPath.close();
    }

    @Override
    public void applyAppColors(BlurConfig blurConfig) {
        setNonBlurBackgroundColor(blurConfig.backgroundColor);
        setOverlayColor(blurConfig.backgroundColor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // While disabled, this intercepts every event so children receive none, and onTouchEvent
        // then consumes it.
        return this.disabled || super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Reports every event as handled while disabled, so none passes to views behind this
        // layout.
        return this.disabled || super.onTouchEvent(motionEvent);
    }

    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = this.clipPath;
        int save = canvas.save();
        // The clip covers all of super.draw, so the background, the overlay and every child are
        // cut to the rounded shape.
        canvas.clipPath(path);
        try {
            super.draw(canvas);
        } finally {
            canvas.restoreToCount(save);
        }
    }
}
