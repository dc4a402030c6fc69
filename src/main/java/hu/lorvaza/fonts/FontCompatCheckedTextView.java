/*
 * A checked text view built through AppCompat with the platform checked-text-view style as the
 * default style attribute; after the usual construction it passes its XML attributes to
 * ViewAttributeLoader, and it declares itself Tintable.
 */
package hu.lorvaza.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatCheckedTextView;

public class FontCompatCheckedTextView extends AppCompatCheckedTextView implements Tintable {
    public FontCompatCheckedTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.checkedTextViewStyle);
    }

    public FontCompatCheckedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewAttributeLoader.loadAttributes(this, attrs);
    }
}
