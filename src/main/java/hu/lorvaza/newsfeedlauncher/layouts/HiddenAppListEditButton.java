/*
 * An image button that switches between a checked and an edit state using two animated vector
 * drawables. Each drawable is loaded lazily from R.drawable.check_to_edit or
 * R.drawable.edit_to_check and then cached in a field. setCheckedAnimated chooses one of them,
 * rewinds it, shows it, and starts it only when asked to animate. verifyDrawable accepts both so
 * their frames can invalidate the button.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.utils.DrawableLoader;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HiddenAppListEditButton extends AppCompatImageButton {

    public HiddenAppListEditButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public HiddenAppListEditButton(Context context, AttributeSet attributeSet, final int defStyleAttr, int mask, final DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public HiddenAppListEditButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public AnimatedVectorDrawable checkToEditDrawable;

    private final AnimatedVectorDrawable getCheckToEditDrawable() {
        // Loaded on first use and then reused.
        AnimatedVectorDrawable checkToEditDrawable = this.checkToEditDrawable;
        if (checkToEditDrawable == null) {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");

            checkToEditDrawable = DrawableLoader.load(context, AnimatedVectorDrawable.class, R.drawable.check_to_edit);
            this.checkToEditDrawable = checkToEditDrawable;
        }
        return checkToEditDrawable;
    }

    public AnimatedVectorDrawable editToCheckDrawable;

    private final AnimatedVectorDrawable getEditToCheckDrawable() {
        AnimatedVectorDrawable editToCheckDrawable = this.editToCheckDrawable;
        if (editToCheckDrawable == null) {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");

            editToCheckDrawable = DrawableLoader.load(context, AnimatedVectorDrawable.class, R.drawable.edit_to_check);
            this.editToCheckDrawable = editToCheckDrawable;
        }
        return editToCheckDrawable;
    }

    public boolean checked;

    public final void setCheckedAnimated(boolean checked, boolean animate) {
        // An unchanged state returns early, even when only animate differs.
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        // Chooses the drawable with checked XOR animate. Animated, checked gives edit_to_check and
        // unchecked gives check_to_edit. Without animation, checked gives check_to_edit and
        // unchecked gives edit_to_check, shown rewound at its first frame.
        boolean showCheckToEdit = checked ^ animate;
        AnimatedVectorDrawable animatedVectorDrawable = DrawableLoader.requireInstance(
                showCheckToEdit ? this.getCheckToEditDrawable() : this.getEditToCheckDrawable(),
                AnimatedVectorDrawable.class, null);
        // Rewinds a cached drawable that may have played before.
        animatedVectorDrawable.reset();
        this.setImageDrawable(animatedVectorDrawable);
        if (animate) {
            animatedVectorDrawable.start();
        }
    }

    @Override
    public boolean verifyDrawable(final Drawable drawable) {
        // Calling the getters here loads both drawables if they are not loaded yet.
        return super.verifyDrawable(drawable) || Intrinsics.areEqual(drawable, this.getCheckToEditDrawable()) || Intrinsics.areEqual(drawable, this.getEditToCheckDrawable());
    }
}
