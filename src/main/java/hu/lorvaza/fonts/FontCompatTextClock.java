/*
 * A TextClock that, after the platform constructor runs, passes itself and its XML attribute set
 * to ViewAttributeLoader.loadAttributes. The two-argument constructor keeps the given attribute
 * set but falls back to android.R.attr.textViewStyle as the default style attribute.
 */
package hu.lorvaza.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FontCompatTextClock extends TextClock implements Tintable {
  public FontCompatTextClock(@NonNull final Context context, final AttributeSet attributeSet) {
    // Mask 4 sets only the style bit, so the 0 passed here is replaced by textViewStyle and
    // attributeSet is kept.
    this(context, attributeSet, 0, 4, null);
  }

  // Each set bit in defaultsMask replaces the matching argument with its default value.
  public FontCompatTextClock(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defaultsMask, final DefaultConstructorMarker marker) {
    this(context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? android.R.attr.textViewStyle : defStyleAttr);
  }

  public FontCompatTextClock(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    ViewAttributeLoader.loadAttributes(this, attrs);
  }
}
