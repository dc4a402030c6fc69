/*
 * Caps the size an ImageView is offered at its set maximum width and height, then lets normal
 * ImageView measuring run. Only AT_MOST and UNSPECIFIED specs are rewritten. EXACTLY specs pass
 * through, so a size fixed by the parent still wins.
 */
package hu.lorvaza.newsfeedlauncher.layouts.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class PreferenceImageView extends ImageView {

    public PreferenceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getMaxWidth returns Integer.MAX_VALUE when no maximum is set, and then the spec is left
        // alone. Example: AT_MOST 500 with maxWidth 300 becomes AT_MOST 300. UNSPECIFIED with
        // maxWidth 300 also becomes AT_MOST 300. AT_MOST 200 with maxWidth 300 is kept as it is.
        final int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.UNSPECIFIED) {
            final int size = View.MeasureSpec.getSize(widthMeasureSpec);
            final int maxWidth = getMaxWidth();
            if (maxWidth != Integer.MAX_VALUE && (maxWidth < size || mode == View.MeasureSpec.UNSPECIFIED)) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
            }
        }

        // Height follows the same rule, using getMaxHeight in place of getMaxWidth.
        final int modeHeight = View.MeasureSpec.getMode(heightMeasureSpec);
        if (modeHeight == View.MeasureSpec.AT_MOST || modeHeight == View.MeasureSpec.UNSPECIFIED) {
            final int size = View.MeasureSpec.getSize(heightMeasureSpec);
            final int maxHeight = getMaxHeight();
            if (maxHeight != Integer.MAX_VALUE && (maxHeight < size || modeHeight == View.MeasureSpec.UNSPECIFIED)) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
