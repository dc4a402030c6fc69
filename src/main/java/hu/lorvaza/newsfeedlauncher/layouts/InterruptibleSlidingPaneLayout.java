/*
 * A sliding pane layout that draws its children shifted by the spring controller's translation,
 * reports every vertical translation change to an optional listener, and lets a caller feed fling
 * velocity to a top edge effect through absorb. The edge effect is created on the first absorb
 * call. Setting disable makes the layout intercept every touch event ahead of its children. The
 * shift and the edge effect both come from the single overscrollState controller, which is built
 * with this view.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

import hu.lorvaza.newsfeedlauncher.appDrawer.AppListSlidingPaneLayout;

import hu.lorvaza.springrecyclerview.effects.SpringEffectController;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class InterruptibleSlidingPaneLayout extends AppListSlidingPaneLayout {

	public final SpringEffectController overscrollState = new SpringEffectController(this, null);
	public boolean disable;
	public TranslationListener translationListener;
	/**
	 * Created on first use; it takes the overscroll state's top edge effect and fails if that is
	 * null.
	 */
	public final Lazy<EdgeEffect> openSpring = LazyKt.lazy(new Function0<EdgeEffect>() {
		@Override
		public EdgeEffect invoke() {
			EdgeEffect edgeEffect = overscrollState.createEdgeEffect(RecyclerView.EdgeEffectFactory.DIRECTION_TOP);
			Intrinsics.checkNotNull(edgeEffect);
			return edgeEffect;
		}
	});

	public InterruptibleSlidingPaneLayout(@NotNull Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InterruptibleSlidingPaneLayout(@NotNull Context context, final AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Children drawn at an overscroll offset can land outside the layout's bounds, and turning
		// clipping off keeps those parts visible.
		setClipChildren(false);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		Intrinsics.checkNotNullParameter(canvas, "canvas");

		final SpringEffectController overscrollState = this.overscrollState;

		final float offsetX = overscrollState.translationX;
		final float offsetY = overscrollState.translationY;

		// With no offset the canvas is passed through unchanged. Otherwise it is shifted for the
		// children and shifted back by the same amounts, so anything drawn on the canvas
		// afterwards is not offset.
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

	public final TranslationListener getTranslationListener() {
		return this.translationListener;
	}

	public final void setTranslationListener(final TranslationListener translationListener) {
		this.translationListener = translationListener;
	}

	@Override
	public void setTranslationY(float translationY) {
		// The listener is called after the view's own translation is updated, with the same value
		// that was set.
		super.setTranslationY(translationY);

		final TranslationListener translationListener = this.translationListener;
		if (translationListener != null) {
			translationListener.onTranslationChanged(translationY);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Intrinsics.checkNotNullParameter(ev, "ev");
		// When disable is true this returns true for every event, whatever the parent's check
		// would decide. Once a gesture is intercepted, the children get no further events of it.
		return this.disable || super.onInterceptTouchEvent(ev);
	}

	/**
	 * The first call creates the edge effect through openSpring, and later calls reuse it.
	 */
	public final void absorb(final int velocity) {
		getOpenSpring().onAbsorb(velocity);
	}

	public interface TranslationListener {
		void onTranslationChanged(float translation);
	}

	private EdgeEffect getOpenSpring() {
		return this.openSpring.getValue();
	}
}
