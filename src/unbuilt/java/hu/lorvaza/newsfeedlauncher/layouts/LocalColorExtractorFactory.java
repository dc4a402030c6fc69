/*
 * A one-argument Kotlin function object, shared as INSTANCE, that builds a new ColorExtractor for
 * the Context it is given. invoke casts its argument to Context and delegates to
 * createColorExtractor, so an argument of any other type fails with a ClassCastException.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;

import colors.ColorExtractor;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LocalColorExtractorFactory extends Lambda implements Function1 {
	public static final LocalColorExtractorFactory INSTANCE = new LocalColorExtractorFactory();

	public LocalColorExtractorFactory() {
		super(1);
	}

	@NotNull
	public final ColorExtractor createColorExtractor(@NotNull Context it) {
		Intrinsics.checkNotNullParameter(it, "it");
		return new ColorExtractor(it);
	}

	@Override
	public Object invoke(Object p1) {
		return this.createColorExtractor((Context) p1);
	}
}
