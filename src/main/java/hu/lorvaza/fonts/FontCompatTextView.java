/*
 * An AppCompatTextView whose text can arrive as a Future of precomputed text that is applied
 * lazily. setTextFuture stores the future and requests a layout, and the next onMeasure or getText
 * call blocks on it and installs the result, so measurement normally sees the final text. A direct
 * setText drops any pending future.
 */
package hu.lorvaza.fonts;

import android.content.Context;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class FontCompatTextView extends AppCompatTextView implements Tintable {
  /**
   * Pending precomputed text, or null when none was set, after it has been applied, or after
   * setText replaced it.
   */
  public Future<PrecomputedTextCompat> textFuture;

  public FontCompatTextView(@NonNull final Context context, final AttributeSet attributeSet) {
    this(context, attributeSet, 0, 4, null);
  }

  // Each set bit in defaultsMask replaces the matching argument with its default value.
  public FontCompatTextView(final Context context, final AttributeSet attributeSet, final int defAttrStyle, final int defaultsMask, final DefaultConstructorMarker marker) {
    this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? android.R.attr.textViewStyle : defAttrStyle);
  }

  public FontCompatTextView(final Context context, final AttributeSet attributeSet, final int defAttrStyle) {
    super(context, attributeSet, defAttrStyle);
    ViewAttributeLoader.loadAttributes(this, attributeSet);
  }

  public final void applyTextFuture() {
    if (this.textFuture != null) {
      try {
        final Future<PrecomputedTextCompat> future = this.textFuture;
        // Cleared before blocking so each future is consumed at most once, even when get() throws.
        this.textFuture = null;
        // Blocks the calling thread until the text is ready; if the wait is interrupted or the
        // computation failed, the exception is swallowed and the current text stays.
        final PrecomputedTextCompat precomputedText = future.get();

        if (precomputedText != null) {
          try {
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
    // Explicit text takes precedence over a pending future, which would otherwise overwrite it at
    // the next measure.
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

  @Override
  public void setTextFuture(@Nullable final Future<PrecomputedTextCompat> future) {
    this.textFuture = future;
    // The layout pass runs onMeasure, which applies the future; a null argument only cancels a
    // pending one.
    if (future != null) requestLayout();
  }
}
