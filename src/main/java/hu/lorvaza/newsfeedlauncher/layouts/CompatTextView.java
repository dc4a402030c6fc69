/*
 * A TextView that accepts text precomputed elsewhere as a Future and installs it lazily.
 * setTextFuture stores the future and requests layout. The next onMeasure or getText call then
 * blocks on the future and applies the result through TextViewCompat. The view also exposes the
 * compat text-metrics params and loads its attributes through ViewAttributeLoader.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;

import hu.lorvaza.fonts.Tintable;
import hu.lorvaza.fonts.ViewAttributeLoader;

@SuppressLint("AppCompatCustomView")
public class CompatTextView extends TextView implements Tintable {

    /**
     * Pending precomputed text, or null when nothing is waiting; each future is consumed at most
     * once.
     */
    public Future textFuture;

    public CompatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewAttributeLoader.loadAttributes(this, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must run before super.onMeasure so the size is computed from the precomputed text
        // rather than from the old text.
        applyPendingTextFuture();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyPendingTextFuture() {
        if (this.textFuture != null) {
            try {
                final Future textFuture = this.textFuture;
                // The field is cleared before get, so a failing future is dropped instead of being
                // retried on every measure. get blocks the calling thread until the result is
                // ready, and on interruption or failure the current text simply stays.
                this.textFuture = null;
                TextViewCompat.setPrecomputedText(this, (PrecomputedTextCompat) textFuture.get());
            } catch (final InterruptedException | ExecutionException ignored) {
            }
        }
    }

    public final void setTextMetricsParamsCompat(final PrecomputedTextCompat.Params params) {
        TextViewCompat.setTextMetricsParams(this, params);
    }

    public final PrecomputedTextCompat.Params getTextMetricsParamsCompat() {
        return TextViewCompat.getTextMetricsParams(this);
    }

    @NonNull
    @Override
    public CharSequence getText() {
        // Applying here lets callers read the pending text before the next layout pass has
        // happened.
        this.applyPendingTextFuture();
        return super.getText();
    }

    public void setTextFuture(@Nullable Future<PrecomputedTextCompat> textFuture) {
        this.textFuture = textFuture;
        if (textFuture != null) {
            // The layout request guarantees an onMeasure, which installs the text; passing null
            // just drops any pending future without a layout.
            this.requestLayout();
        }
    }
}
