/*
 * A floating action button whose background tint follows the app colors. It tints itself once from
 * the colors the provider returns at construction. As an AppColorsListener, it retints whenever
 * applyColors is called with new colors.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import hu.lorvaza.newsfeedlauncher.colors.AppColorsListener;
import hu.lorvaza.newsfeedlauncher.colors.AppColorsProvider;
import hu.lorvaza.newsfeedlauncher.colors.BlurConfig;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hu.lorvaza.newsfeedlauncher.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class NewsFeedJumpToTopButton extends FloatingActionButton implements AppColorsListener {
	public NewsFeedJumpToTopButton(@NotNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, R.attr.floatingActionButtonStyle);
	}

	public NewsFeedJumpToTopButton(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.applyColors(AppColorsProvider.provide(context));
	}

	@Override
	public void applyColors(@NotNull BlurConfig appColors) {
		Intrinsics.checkNotNullParameter(appColors, "appColors");
		// ColorStateList.valueOf gives every state, pressed or disabled included, the same single
		// color.
		this.setSupportBackgroundTintList(ColorStateList.valueOf(appColors.color));
	}
}
