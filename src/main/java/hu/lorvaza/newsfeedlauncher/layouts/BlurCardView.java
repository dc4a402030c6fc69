/*
 * A pre-draw listener, added on attach, takes the blur source before each frame. It records the
 * card's window position and draws the whole root view into the reused small bitmap through
 * drawBlurSource. draw then stretches that bitmap over the rounded card under the overlay. The
 * static drawingBlurSource flag makes every card draw nothing while any source is being taken, so
 * cards never show in blur bitmaps. Whether blur is on is read once per attach.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;

/**
 * Card whose background is a blurred copy of what lies behind it: the blur source is drawn into a
 * bitmap smaller by the down-sample factor, scaled back up with filtering (which blurs it) and
 * covered with the overlay colour. With blur off the card is filled with the non-blur colour.
 */
public class BlurCardView extends CardView {
	/** Set while the window is drawn into a blur bitmap, so no card draws itself into its own background. */
	private static boolean drawingBlurSource;
	/**
	 * The share of the overlay colour's own alpha kept over the blur: alpha 200 becomes 140.
	 */
	private static final float OVERLAY_RATIO = 0.7f;
	private static final int DOWN_SAMPLE_FACTOR = 8;

	/** The card's position in its window, updated before every draw. */
	public int locationX;
	public int locationY;
	private int overlayColor;
	private int nonBlurBackgroundColor;
	private boolean blurEnabled;
	private Bitmap blurBitmap;
	private Canvas blurCanvas;
	private final int[] location = new int[2];
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private final Path clipPath = new Path();
	private final ViewTreeObserver.OnPreDrawListener blurSourceTaker = this::takeBlurSource;

	public BlurCardView(Context context) {
		this(context, null);
	}

	public BlurCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BlurCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		overlayColor = ContextCompat.getColor(context, R.color.contextMenuColor);
		// The no-blur fill is the overlay colour made fully opaque.
		nonBlurBackgroundColor = ColorUtils.setAlphaComponent(overlayColor, 255);
		// Clearing CardView's own background leaves draw's fill as the only one.
		setCardBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		blurEnabled = AppSettings.getInstance(getContext()).isBlurEnabled();
		getViewTreeObserver().addOnPreDrawListener(blurSourceTaker);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the listener stops sources being taken while detached; the bitmap is dropped
		// and rebuilt on the next source.
		getViewTreeObserver().removeOnPreDrawListener(blurSourceTaker);
		blurBitmap = null;
		blurCanvas = null;
	}

	@Override
	public void draw(Canvas canvas) {
		// Returning before super.draw hides the card's children too.
		if (drawingBlurSource) {
			return;
		}
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, getRadius(), getRadius(), Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		// Before the first source, or with blur off, the card gets the opaque fill.
		if (blurEnabled && blurBitmap != null) {
			canvas.drawBitmap(blurBitmap, null, bounds, bitmapPaint);
			colorPaint.setColor(ColorUtils.setAlphaComponent(overlayColor, (int) (Color.alpha(overlayColor) * OVERLAY_RATIO)));
		} else {
			colorPaint.setColor(nonBlurBackgroundColor);
		}
		canvas.drawRect(bounds, colorPaint);
		canvas.restoreToCount(save);
		// super.draw runs after the restore, so the card's content is drawn outside this clip.
		super.draw(canvas);
	}

	/**
	 * Draws what lies behind the card into the blur bitmap before the window draws: the window's
	 * view tree drawn from inside the card's own draw() broke the draw pass it was part of.
	 */
	private boolean takeBlurSource() {
		if (blurEnabled && getWidth() > 0 && getHeight() > 0) {
			Bitmap bitmap = prepareBitmap();
			getLocationInWindow(location);
			locationX = location[0];
			locationY = location[1];
			// The flag is reset in finally, so an exception while drawing cannot leave every card
			// blank.
			drawingBlurSource = true;
			int blurSave = blurCanvas.save();
			try {
				drawBlurSource(getRootView(), blurCanvas, bitmap, locationX, locationY);
			} finally {
				blurCanvas.restoreToCount(blurSave);
				drawingBlurSource = false;
			}
		}
		// Returning true lets the frame go on to draw.
		return true;
	}

	private Bitmap prepareBitmap() {
		// A 400 x 200 card gives a 50 x 25 bitmap; max keeps small cards at 1 px a side.
		int width = Math.max(1, getWidth() / DOWN_SAMPLE_FACTOR);
		int height = Math.max(1, getHeight() / DOWN_SAMPLE_FACTOR);
		if (blurBitmap == null || blurBitmap.getWidth() != width || blurBitmap.getHeight() != height) {
			blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			blurCanvas = new Canvas(blurBitmap);
		}
		// Erasing first keeps parts that the root view leaves undrawn from holding the last frame.
		blurBitmap.eraseColor(Color.TRANSPARENT);
		return blurBitmap;
	}

	/**
	 * Draws what lies behind the card into the small bitmap: the window's view tree, moved so
	 * that the card's position (xOffset, yOffset in the window) lands on the bitmap's origin.
	 */
	public void drawBlurSource(View decor, Canvas canvas, Bitmap bitmapToBlur, float xOffset, float yOffset) {
		// Scaling comes before translating, so the offset is in window pixels. A card at (80, 400)
		// has the tree shifted by (-80, -400) and then shrunk, which puts the card's corner at (0,
		// 0).
		canvas.scale(((float) bitmapToBlur.getWidth()) / getWidth(), ((float) bitmapToBlur.getHeight()) / getHeight());
		canvas.translate(-xOffset, -yOffset);
		decor.draw(canvas);
	}

	public int getOverlayColor() {
		return overlayColor;
	}

	public void setOverlayColor(int overlayColor) {
		this.overlayColor = overlayColor;
		invalidate();
	}

	public int getNonBlurBackgroundColor() {
		return nonBlurBackgroundColor;
	}

	public void setNonBlurBackgroundColor(int nonBlurBackgroundColor) {
		this.nonBlurBackgroundColor = nonBlurBackgroundColor;
		invalidate();
	}
}
