/*
 * Keeps the list's top padding in step with the top inset from system bars and display cutouts. On
 * each inset dispatch whose top inset differs from the last one applied, it removes the old inset
 * from paddingTop and adds the new one. Left, right and bottom padding are left unchanged.
 * lastTopInset records the inset currently included in the padding and starts at 0.
 */
package hu.lorvaza.newsfeedlauncher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.lorvaza.springrecyclerview.SpringRecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DrawerRecyclerView extends SpringRecyclerView {

    public DrawerRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public DrawerRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, final DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public DrawerRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * The top inset currently included in paddingTop; it starts at 0.
     */
    public int lastTopInset;

    @Override
    public WindowInsets dispatchApplyWindowInsets(final WindowInsets windowInsets) {
        WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets);
        Intrinsics.checkNotNullExpressionValue(windowInsetsCompat, "toWindowInsetsCompat(...)");

        // Uses the union of system bars and cutout insets, so a notch taller than the status bar
        // wins.
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");

        final int topInset = insets.top;
        // For example, padding 16, last 0 and new 48 give 64; a later new inset of 24 gives 40.
        int lastInset = this.lastTopInset;
        final int paddingBottom = getPaddingBottom();
        if (lastInset != topInset) {
            RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
            LinearLayoutManager linearLayoutManager = null;
            if (layoutManager instanceof LinearLayoutManager) {
                linearLayoutManager = (LinearLayoutManager) layoutManager;
            }

            // Is -1 when the layout manager is not a LinearLayoutManager, so no scroll is
            // restored.
            int firstPosition = linearLayoutManager != null ? linearLayoutManager.findFirstVisibleItemPosition() : -1;

            int paddingTop = this.getPaddingTop();

            // Swap the previous top inset for the new one in the padding
            paddingTop += -lastInset + topInset;
            this.setPadding(this.getPaddingLeft(), paddingTop, this.getPaddingRight(), paddingBottom);
            // If the first item was visible, the list scrolls back to its very top so the item
            // lines up with the new padding.
            if (firstPosition == 0 && linearLayoutManager != null) {
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
            }
            this.lastTopInset = topInset;
        }

        // The insets are still passed on unchanged to children and the superclass.
        WindowInsets result = super.dispatchApplyWindowInsets(windowInsets);
        Intrinsics.checkNotNullExpressionValue(result, "dispatchApplyWindowInsets(...)");

        return result;
    }
}
