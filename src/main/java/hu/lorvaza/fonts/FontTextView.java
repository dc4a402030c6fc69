/*
 * A platform TextView that can receive its text as a Future of precomputed text and installs it
 * only when the text is first needed. setTextFuture records the future and requests a layout, and
 * both onMeasure and getText call applyTextFuture, which takes the future, waits for it, and sets
 * it as precomputed text, or as plain spanned text if the view rejects it. Calling setText clears
 * the pending future. The Compat metrics accessors expose the params that precomputed text has to
 * match.
 */
package hu.lorvaza.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Extends the platform TextView rather than its AppCompat variant, so the lint check that asks for
 * that variant is silenced.
 */
@SuppressLint("AppCompatCustomView")
public class FontTextView extends TextView implements Tintable {
  public Future<PrecomputedTextCompat> textFuture;

  public FontTextView(@NonNull final Context context, final AttributeSet attributeSet) {
    // Mask 4 replaces only the style attribute with textViewStyle; the attribute set is kept.
    this(context, attributeSet, 0, 4, null);
  }

  // Each set bit in defaultsMask replaces the matching argument with its default value.
  public FontTextView(final Context context, final AttributeSet attributeSet, final int defAttrStyle, final int defaultsMask, final DefaultConstructorMarker marker) {
    this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? android.R.attr.textViewStyle : defAttrStyle);
  }

  public FontTextView(final Context context, final AttributeSet attributeSet, final int defAttrStyle) {
    super(context, attributeSet, defAttrStyle);
    ViewAttributeLoader.loadAttributes(this, attributeSet);
  }

  private void applyTextFuture() {
    if (this.textFuture != null) {
      try {
        final Future<PrecomputedTextCompat> future = this.textFuture;
        // Taken and cleared first, so the setText calls below and a failed get() cannot leave the
        // same future pending.
        this.textFuture = null;
        final PrecomputedTextCompat precomputedText = future.get();

        if (precomputedText != null) {
          try {
            // If the params do not match the view's, an IllegalArgumentException is thrown and a
            // spanned copy of the text is set instead; a null result clears the text.
            TextViewCompat.setPrecomputedText(this, precomputedText);
          } catch (IllegalArgumentException ignored) {
            setText(SpannedString.valueOf(precomputedText));
          }
        } else setText(null);
      } catch (InterruptedException | ExecutionException e) {
        // NOOP
      }
    }
  }

  @Override
  public void setText(final CharSequence text, final TextView.BufferType type) {
    // A later measure must not overwrite text that was set directly, so any pending future is
    // dropped here.
    this.textFuture = null;
    super.setText(text, type);
  }

  @Override
  public CharSequence getText() {
    applyTextFuture();
    return super.getText();
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    applyTextFuture();
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public final void setTextFuture(@Nullable final Future<PrecomputedTextCompat> future) {
    this.textFuture = future;
    // Requesting a layout makes onMeasure run and apply the future.
    if (future != null) requestLayout();
  }

  @NonNull
  public final PrecomputedTextCompat.Params getTextMetricsParamsCompat() {
    // Precomputed text built with these params passes setPrecomputedText without falling back to a
    // spanned copy.
    PrecomputedTextCompat.Params params = TextViewCompat.getTextMetricsParams(this);
    Intrinsics.checkNotNullExpressionValue(params, "getTextMetricsParams(...)");
    return params;
  }

  public final void setTextMetricsParamsCompat(@NonNull final PrecomputedTextCompat.Params params) {
    // Text precomputed with the previous params can then be rejected, which takes the spanned
    // fallback in applyTextFuture.
    TextViewCompat.setTextMetricsParams(this, params);
  }
}
