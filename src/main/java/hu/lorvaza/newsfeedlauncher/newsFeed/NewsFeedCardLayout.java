/*
 * Card container that shrinks while pressed, grows back on release and sends the click only after
 * the release animation ends. dispatchTouchEvent drives the cycle: ACTION_DOWN calls
 * startPressAnimation, and ACTION_UP and ACTION_CANCEL call animateRelease, which on UP runs
 * dispatchClick as its end action. The press animation sets pressReady and touchDeadline, which
 * isMovedOrHeld reads to tell whether the press became a hold. Rounded corners come from
 * CornerOutlineProvider on hardware canvases and from clipPath on software canvases; onSizeChanged
 * and setCornerRadius rebuild clipPath.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import hu.lorvaza.newsfeedlauncher.animation.AnimationPresets;

import hu.lorvaza.newsfeedlauncher.drawing.RoundedPathDrawer;

import hu.lorvaza.newsfeedlauncher.R;

import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils;

public final class NewsFeedCardLayout extends FrameLayout {

	public final ColorDrawable defaultBackground;
	public float cornerRadius;
	public final Path clipPath = new Path();
	/**
	 * Pixels the card loses in width at full press; this sets the scale target for both
	 * animations.
	 */
	public final int touchDelta;
	public Drawable background;
	/**
	 * Wall-clock time at which the current press animation should finish.
	 */
	public long touchDeadline;
	public boolean touchEnabled = true;
	public boolean moved;
	/**
	 * Set only by the press animation's end action, and cleared on every ACTION_DOWN and every
	 * release.
	 */
	public boolean pressReady;
	/**
	 * When false, presses skip scaling and releases send the click at once.
	 */
	public boolean animate = true;

	public NewsFeedCardLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsFeedCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.touchDelta = getResources().getDimensionPixelSize(R.dimen.article_on_touch_delta);

		// In the layout editor the default fill uses the theme border color so the card can be
		// seen; at runtime it is transparent.
		if (!isInEditMode()) {
			defaultBackground = new ColorDrawable(Color.TRANSPARENT);
		} else {
			defaultBackground = new ColorDrawable(ThemeUtils.resolveColor(context, R.attr.flat_newsfeed_item_border));
		}

		this.cornerRadius = getResources().getDimension(R.dimen.popup_card_corner_radius);
		setOutlineProvider(new CornerOutlineProvider());
		setClipToOutline(true);
		// Needed so the draw override below runs and paints the background.
		setWillNotDraw(false);

	}

	private void markPressReady() {
		this.pressReady = true;
	}

	public final void startPressAnimation() {
		if (this.animate) {
			final float scale = getScaleX();
			// Example: a measured width of 1000 and a touchDelta of 50 give a target of 0.95. From
			// scale 1, passed is 1 and the shrink takes 300 ms; from scale 0.975 it takes 150 ms.
			final float targetScale = (float) (getMeasuredWidth() - this.touchDelta) / getMeasuredWidth();
			// the duration is shortened by the part of the shrink that already happened
			final float passed = (scale - targetScale) / (1f - targetScale);
			final long animationDuration = (long) (300L * passed);

			this.touchDeadline = System.currentTimeMillis() + animationDuration;
			// The end action runs only if the animation ends without being cancelled, so an early
			// release leaves pressReady false.
			animate().
					scaleX(targetScale).
					scaleY(targetScale).
					setDuration(animationDuration).
					setInterpolator(AnimationPresets.DECELERATE_INTERPOLATOR).
					withEndAction(this::markPressReady).
					start();
		}
	}

	public final void setAnimate(boolean animate) {
		this.animate = animate;
	}

	@Override
	public boolean performClick() {
		// Programmatic and accessibility clicks also play the release animation before the click
		// listener fires.
		animateRelease(true);
		return true;
	}

	public final void dispatchClick() {
		// Skips the performClick override above and goes straight to View.performClick and the
		// click listener.
		super.performClick();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		if (!this.touchEnabled) {
			return false;
		}

		switch (event.getAction()) {
			// A cancel releases without clicking and still passes the event on to children.
			case MotionEvent.ACTION_CANCEL: {
				animateRelease(false);
				break;
			}
			case MotionEvent.ACTION_UP: {
				// UP is consumed here and not passed on, so children never receive it; the click
				// comes from animateRelease instead.
				animateRelease(true);
				return true;
			}
			case MotionEvent.ACTION_DOWN: {
				// Cleared before the new shrink starts, so a hold is reported only after this
				// press's own animation completes.
				this.pressReady = false;
				startPressAnimation();
				break;
			}
		}

		return super.dispatchTouchEvent(event);
	}

	private static void clickAfterAnimation(NewsFeedCardLayout layout) {
		layout.dispatchClick();
	}

	public final void animateRelease(boolean click) {
		this.pressReady = false;

		if (this.animate) {
			final float scale = getScaleX();
			final float targetScale = (float) (getMeasuredWidth() - this.touchDelta) / getMeasuredWidth();
			// Example: with a target of 0.95, releasing from scale 0.95 gives passed 1 and 150 ms,
			// releasing from 0.975 gives 75 ms, and releasing from 1 is instant.
			final float passed = (1f - scale) / (1f - targetScale);
			final float animationDuration = 150L * passed;
			final ViewPropertyAnimator animator = animate().
					scaleX(1f).
					scaleY(1f).
					setDuration((long) animationDuration).
					setInterpolator(AnimationPresets.DECELERATE_INTERPOLATOR);

			if (click) {
				// The click waits until the card has grown back to full size.
				animator.withEndAction(() -> clickAfterAnimation(this));
			}

			animator.start();
		} else if (click) {
			// Without animation, any running scale animation is stopped and the click is sent at
			// once.
			animate().cancel();
			dispatchClick();
		}
	}

	public final float getCornerRadius() {
		return cornerRadius;
	}

	public final boolean getMoved() {
		return this.moved;
	}

	public final void setMoved(boolean moved) {
		this.moved = moved;
	}

	public final boolean isMovedOrHeld() {
		// True once the card is marked as moved, or once the press shrink has finished and its
		// deadline has passed.
		return this.moved || (this.pressReady && System.currentTimeMillis() > this.touchDeadline);
	}

	public final void setTouchEnabled(boolean enable) {
		this.touchEnabled = enable;
	}

	@Override
	public void draw(Canvas canvas) {
		// Hardware canvases rely on the outline clipping set up in the constructor.
		if (canvas.isHardwareAccelerated()) {
			(background != null ? background : defaultBackground).draw(canvas);
			super.draw(canvas);
		} else {
			// clip manually to the rounded path on software canvases
			final Path clipPath = this.clipPath;
			final int saveCount = canvas.save();
			canvas.clipPath(clipPath);
			try {
				(background != null ? background : defaultBackground).draw(canvas);
				super.draw(canvas);
			} finally {
				// Restoring in finally keeps the clip from carrying over into later drawing if
				// drawing throws.
				canvas.restoreToCount(saveCount);
			}
		}
	}

	public final void updateClipPath() {
		final float r = this.cornerRadius;

		final Path clipPath = this.clipPath;
		clipPath.reset();
		// Uses the current size, so it has to run once the size is known; onSizeChanged and
		// setCornerRadius call it.
		RoundedPathDrawer.addRoundedRect(clipPath, getWidth(), getHeight(), r, r, r, r);
		clipPath.close();
	}

	public final void updateBackgroundBounds() {
		final int width = getWidth();
		final int height = getHeight();

		if (this.background != null) {
			this.background.setBounds(0, 0, width, height);
		}

		if (this.defaultBackground != null) {
			this.defaultBackground.setBounds(0, 0, width, height);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		updateClipPath();
		updateBackgroundBounds();
	}

	@Override
	public void setBackground(Drawable background) {
		// A null argument falls back to defaultBackground, so draw has a drawable to paint after
		// this call.
		this.background = (background != null ? background : this.defaultBackground);

		updateBackgroundBounds();

		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		// Recolors only the default fill, which shows while no other background drawable is set.
		this.defaultBackground.setColor(color);
		invalidate();
	}

	public final void setCornerRadius(float radius) {
		// Skips the path rebuild and the redraw when the radius is unchanged.
		if (cornerRadius != radius) {
			this.cornerRadius = radius;
			updateClipPath();
			invalidate();
		}
	}
}
