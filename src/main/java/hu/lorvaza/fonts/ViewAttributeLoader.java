/*
 * Reads android:fontFamily from a view's XML attributes and sets the matching typeface on the view
 * through Tintable.
 */
package hu.lorvaza.fonts;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

/**
 * Applies the android:fontFamily of a view's attributes (a font resource or a family name) to it.
 */
public final class ViewAttributeLoader {
    private ViewAttributeLoader() {
    }

    public static <V extends View & Tintable> void loadAttributes(V view, AttributeSet attrs) {
        final TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.fontFamily});
        final int fontId = typedArray.getResourceId(0, 0);
        final String family = typedArray.getString(0);
        // Both values are read before recycling, because a recycled TypedArray must not be read
        // again.
        typedArray.recycle();
        // A font resource takes precedence over a family name; with neither set, the view keeps
        // its current typeface.
        if (fontId != 0) {
            view.setTypeface(ResourcesCompat.getFont(view.getContext(), fontId));
        } else if (family != null) {
            view.setTypeface(Typeface.create(family, Typeface.NORMAL));
        }
    }
}
