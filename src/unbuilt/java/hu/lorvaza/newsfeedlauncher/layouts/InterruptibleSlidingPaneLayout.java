package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EdgeEffect;

import hu.lorvaza.newsfeedlauncher.appDrawer.AppListSlidingPaneLayout;

import functions.Supplier;

import lazy.AppColors;
import lazy.LazyKt;

import org.jetbrains.annotations.NotNull;

import overscroll.Overscroll;

import runtime.Intrinsics;

/**
 * Sliding pane that draws its children shifted by the overscroll offset and can be made to swallow
 * all touch gestures while disabled.
 */
public final class InterruptibleSlidingPaneLayout extends AppListSlidingPaneLayout {

	public final Overscroll.OverscrollState overscrollState = new Overscroll.OverscrollState(this, null, 2, null);
	public boolean disable;
	public TranslationListener translationListener;
	/**
	 * Created on first use; it takes the overscroll state's edge effect at index 1 and fails if
	 * that is null.
	 */
	public final AppColors openSpring = LazyKt.lazy(new Supplier<EdgeEffect>() {
		@Override
		public EdgeEffect get() {
			EdgeEffect edgeEffect = overscrollState.getEdgeEffect(1);
			Intrinsics.checkNotNull(edgeEffect);
			return edgeEffect;
		}
	});

	public InterruptibleSlidingPaneLayout(@NotNull Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InterruptibleSlidingPaneLayout(@NotNull Context context, final AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Children are drawn translated by the overscroll offset, so clipping is turned off to
		// keep them visible past the bounds.
		setClipChildren(false);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		Intrinsics.checkNotNullParameter(canvas, "canvas");

		final Overscroll.OverscrollState overscrollState = this.overscrollState;

		final float offsetX = overscrollState.getOffsetX();
		final float offsetY = overscrollState.getOffsetY();

		// With no offset the canvas is left untouched; otherwise the translation is undone after
		// drawing so later drawing is not shifted.
		if (((offsetX == 0.0f) && (offsetY == 0.0f)) == true) {
			super.dispatchDraw(canvas);
		} else {
			canvas.translate(offsetX, offsetY);
			super.dispatchDraw(canvas);
			canvas.translate(-offsetX, -offsetY);
		}
	}

	public final void setDisable(final boolean disable) {
		this.disable = disable;
	}

	public final TranslationListener getTranslationListener$app_beta() {
		return this.translationListener;
	}

	public final void setTranslationListener$app_beta(final TranslationListener translationListener) {
		this.translationListener = translationListener;
	}

	@Override
	public void setTranslationY(float translationY) {
		super.setTranslationY(translationY);

		// Read once into a local so a listener swapped during the callback is not half-used.
		final TranslationListener translationListener = this.translationListener;
		if (translationListener != null) {
			translationListener.onTranslationChanged(translationY);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Intrinsics.checkNotNullParameter(ev, "ev");
		// While disabled every touch is intercepted, so children never receive it.
		return this.disable || super.onInterceptTouchEvent(ev);
	}

	/**
	 * Feeds a fling velocity into the lazily created edge effect.
	 */
	public final void absorb(final int velocity) {
		getOpenSpring().onAbsorb(velocity);
	}

	public interface TranslationListener {
		void onTranslationChanged(float translation);
	}

	private EdgeEffect getOpenSpring() {
		return (EdgeEffect) this.openSpring.getValue();
	}
}
