/*
 * A pager of desktop pages that pushes one coveredBottom value into every WorkspacePage child.
 * Pages added later receive it through addView, and existing pages receive it whenever the value
 * changes. Drawing skips any child that lies fully outside the canvas clip.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import hu.lorvaza.newsfeedlauncher.workspace.WorkspacePage;

import hu.lorvaza.rtlviewpager.RtlViewPager;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DesktopViewPager extends RtlViewPager {

    public DesktopViewPager(Context context, AttributeSet attributeSet, final int mask, final DefaultConstructorMarker marker) {
        // Bit 2 of the mask replaces attributeSet with null.
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        // New pages get the current value before they are attached.
        if (view instanceof WorkspacePage) {
            ((WorkspacePage) view).setCoveredBottom(this.coveredBottom);
        }
        super.addView(view, index, layoutParams);
    }

    public DesktopViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Uses Canvas.EdgeType.BW, so the rectangle's edges are rounded to whole pixels for the clip
     * test.
     */
    @Override
    public boolean drawChild(Canvas canvas, View view, long drawingTime) {
        // Skip children that lie completely outside the clip
        if (canvas.quickReject(view.getLeft(), view.getTop(), (float) view.getRight() - 1.0f, view.getBottom(), Canvas.EdgeType.BW)) {
            return false;
        }
        return super.drawChild(canvas, view, drawingTime);
    }

    /**
     * Passed to each WorkspacePage child. Change it through setCoveredBottom so the children are
     * updated.
     */
    public int coveredBottom;

    public final int getCoveredBottom() {
        return this.coveredBottom;
    }

    public final void setCoveredBottom(final int coveredBottom) {
        // An unchanged value skips the loop over the children.
        if (coveredBottom != this.coveredBottom) {
            this.coveredBottom = coveredBottom;
            int childCount = this.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                if (child instanceof WorkspacePage) {
                    WorkspacePage workspace = (WorkspacePage) child;
                    workspace.setCoveredBottom(coveredBottom);
                }
            }
        }
    }

}
