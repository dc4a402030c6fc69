package hu.lorvaza.fonts;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import hu.lorvaza.newsfeedlauncher.R;

/**
 * Applies the font resource named by app:fontFamily to a text view, also below API 26 and on
 * views that are not AppCompat views. The text style set by the view's attributes is kept.
 */
public final class FontAttributeHelper {
    private FontAttributeHelper() {
    }

    public static void applyFont(final TextView view, final AttributeSet attrs) {
        final TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.FontView);
        final int fontId = a.getResourceId(R.styleable.FontView_fontFamily, 0);
        a.recycle();
        if (fontId == 0) return;
        final Typeface font = ResourcesCompat.getFont(view.getContext(), fontId);
        if (font == null) return;
        final Typeface current = view.getTypeface();
        view.setTypeface(font, current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
