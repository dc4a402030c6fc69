/*
 * Builds the down-arrow drawable that UpdateTextView draws, as a no-argument function that the
 * view wraps in a lazy holder, so the resource is loaded only on first use. The arrow is tinted
 * with the theme's text color and sized to the view's square arrowSize.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import hu.lorvaza.newsfeedlauncher.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;

public final class ArrowDrawableFactory extends Lambda<Drawable> implements Function0<Drawable> {
    public final Context context;
    public final UpdateTextView view;

    public ArrowDrawableFactory(Context context, UpdateTextView updateTextView) {
        // The argument is the function's arity: invoke takes no arguments.
        super(0);
        this.context = context;
        this.view = updateTextView;
    }

    @Override
    public final Drawable invoke() {
        Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.update_down_arrow);
        UpdateTextView updateTextView = this.view;
        drawable.setTint(ThemeUtils.resolveColor(this.context, android.R.attr.textColor));
        // Reads arrowSize from the view at call time; the view sets that field before it creates
        // this factory, so the bounds always get the final size.
        drawable.setBounds(0, 0, updateTextView.arrowSize, updateTextView.arrowSize);
        return drawable;
    }
}
