/*
 * A FrameLayout that paints a colour behind its content. The colour is derived by
 * ColorResolver.withAlpha from a base colour and the slide offset of a sliding-pane child found
 * after inflation. Each slide, open or close callback recomputes the colour, and painting it is
 * switched on only while the result is nonzero.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import unnamed.ColorResolver;
import unnamed.ViewIds;

public final class AppListPageBackground extends FrameLayout implements AppListSlidingPaneLayout.PanelSlideListener {

    public AppListSlidingPaneLayout allAppListSlidingPane;
    public int baseColor = Color.BLACK;
    public int colorBackground;
    public boolean drawBlur;

    public AppListPageBackground(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppListPageBackground(final Context context, final AttributeSet attrs,
                                 final int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean getDrawBlur() {
        return this.drawBlur;
    }

    private void setColorBackground(final int colorBackground) {
        if (this.colorBackground != colorBackground) {
            this.colorBackground = colorBackground;
            this.invalidate();
        }
    }

    private void setDrawBlur(final boolean drawBlur) {
        if (this.drawBlur != drawBlur) {
            this.drawBlur = drawBlur;
            // willNotDraw mirrors drawBlur, so when there is nothing to paint the framework may
            // skip this view's draw and only dispatch to its children.
            this.setWillNotDraw(!drawBlur);
            this.invalidate();
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt final int backgroundColor) {
        this.baseColor = backgroundColor;
        // super is not called, so no background drawable is set and the colour is only stored as
        // the base. This reads the pane's offset, so onFinishInflate must already have run.
        this.setColorBackground(this.computeBackgroundColor());
    }

    @Override
    public void draw(final Canvas canvas) {
        if (this.drawBlur) canvas.drawColor(this.colorBackground);
        super.draw(canvas);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a child with this id of type AppListSlidingPaneLayout; otherwise
        // the cast or the listener registration throws.
        final View allAppListSlidingPane = this.findViewById(ViewIds.all_app_list_sliding_pane);
        this.allAppListSlidingPane = (AppListSlidingPaneLayout) allAppListSlidingPane;
        this.allAppListSlidingPane.addPanelSlideListener(this);
    }

    @Override
    public void onPanelSlide(final AppListSlidingPaneLayout panel, @NonNull final View view, final float offset) {
        // The offset argument is unused; computeBackgroundColor reads the pane's slideOffset field
        // instead.
        this.updateBackground();
    }

    @Override
    public void onPanelOpened(@NonNull final View view) {
        this.updateBackground();
    }

    @Override
    public void onPanelClosed(@NonNull final View view) {
        this.updateBackground();
    }

    @ColorInt
    private int computeBackgroundColor() {
        final float offset = this.allAppListSlidingPane.slideOffset;
        return ColorResolver.withAlpha(this.baseColor, offset);
    }

    private void updateBackground() {
        this.setColorBackground(this.computeBackgroundColor());
        // A computed colour of 0 turns painting off. Any other value, even one with zero alpha but
        // nonzero RGB, keeps it on.
        this.setDrawBlur(this.colorBackground != 0);
    }
}
