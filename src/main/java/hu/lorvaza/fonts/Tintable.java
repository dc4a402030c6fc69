/*
 * A single setter lets ViewAttributeLoader apply a typeface to any view that implements it.
 */
package hu.lorvaza.fonts;

import android.graphics.Typeface;

/**
 * A view whose text typeface can be set, e.g. from the font attribute read by ViewAttributeLoader.
 */
public interface Tintable {
    void setTypeface(Typeface typeface);
}
