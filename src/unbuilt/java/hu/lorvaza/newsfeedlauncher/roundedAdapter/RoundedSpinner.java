/*
 * A spinner whose popup background is tinted with the current palette's surface colour. The
 * palette is applied once at construction, and later changes arrive through the same callback. The
 * existing popup drawable is retinted and reinstalled when present. Otherwise the popup background
 * drawable resource is loaded, checked to be non-null, tinted and installed.
 */
package hu.lorvaza.newsfeedlauncher.roundedAdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import unnamed.BaseSpinner;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ColorPalette;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DrawableIds;
import unnamed.PaletteChangeListener;
import unnamed.PaletteProvider;
import unnamed.StyleAttrs;

public final class RoundedSpinner extends BaseSpinner implements PaletteChangeListener {

	public RoundedSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 4, null);
	}

	// Applies the default arguments selected by the mask bits.
	public RoundedSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defaults, DefaultConstructorMarker marker) {
		// Here bit 4 substitutes the spinner style attribute, rather than 0, as the default style.
		this(context, (defaults & 2) != 0 ? null : attrs, (defaults & 4) != 0 ? StyleAttrs.spinnerStyle : defStyleAttr);
	}

	public RoundedSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onPaletteChanged(PaletteProvider.getPalette(context));
	}

	@Override
	public void onPaletteChanged(ColorPalette squircleColorPalette) {
		final int color = squircleColorPalette.surfaceColor;

		final Drawable popupBackgroundDrawable = getPopupBackground();
		Drawable backgroundDrawable;

		if (popupBackgroundDrawable == null) {
			backgroundDrawable = getContext().getDrawable(DrawableIds.popupBackground);
			Intrinsics.checkNotNull(backgroundDrawable);
		} else {
			backgroundDrawable = popupBackgroundDrawable;
		}

		backgroundDrawable.setTint(color);
		setPopupBackgroundDrawable(backgroundDrawable);
	}
}
