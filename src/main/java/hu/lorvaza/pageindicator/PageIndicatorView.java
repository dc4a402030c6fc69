/*
 * Draws one dot per pager page and follows the pager as its ViewPager.OnPageChangeListener.
 * setViewPager attaches the listener and reads the adapter's count; with setDynamicCount on, a
 * DataSetObserver on that adapter keeps the count current. onPageScrolled feeds selectedPosition
 * and scrollOffset, which onDraw combines into the selected dot's position, and
 * onPageScrollStateChanged shows the background only while scrolling. Touches are judged on
 * release against the down position: beyond touch slop they turn one page, otherwise the nearest
 * dot is chosen.
 */
package hu.lorvaza.pageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one for each page of a ViewPager. The selected dot slides along with the pager's
 * scroll. A horizontal swipe on the row moves one page; a tap selects the dot under the finger.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    /**
     * Minimum horizontal travel in pixels for a touch to count as a swipe rather than a tap.
     */
    private final int touchSlop;
    /**
     * Registered only while dynamicCount is on, by observeAdapter.
     */
    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };
    private ViewPager viewPager;
    /**
     * Kept so the observer can be unregistered from the same adapter later, even after the pager's
     * adapter has changed.
     */
    private PagerAdapter observedAdapter;
    /**
     * Cached page count; only updateCount sets it.
     */
    private int count;
    private boolean dynamicCount;
    private int selectedPosition;
    /**
     * Fraction from 0 to 1 of the way from selectedPosition to the next page.
     */
    private float scrollOffset;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0x33FFFFFF;
    private int backgroundMaxAlpha = 255;
    private boolean scrolling;
    /**
     * X of the last ACTION_DOWN, used on release and by onIndicatorClick.
     */
    private float touchDownX;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        float density = context.getResources().getDisplayMetrics().density;
        // 3 dp and 8 dp in pixels; at density 2 a dot is 12 px across with 16 px between dots, a
        // step of 28 px.
        radius = 3 * density;
        spacing = 8 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Follows this pager from now on; its adapter at this moment gives the page count. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // The previous pager stops driving this view.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            selectedPosition = pager.getCurrentItem();
        }
        // The observer moves to the new pager's adapter, when dynamic, before the count is read.
        observeAdapter();
        updateCount();
    }

    public ViewPager getViewPagerInternal() {
        return viewPager;
    }

    /** With a dynamic count, the dots follow the adapter when its page count changes. */
    public void setDynamicCount(boolean dynamicCount) {
        // Takes effect at once: the observer is registered or dropped here, but count is only
        // refreshed on the next reported change.
        this.dynamicCount = dynamicCount;
        observeAdapter();
    }

    public void setSelected(int position) {
        selectedPosition = position;
        // The offset is cleared so the dot rests exactly on position.
        scrollOffset = 0f;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    /** The background shows at this alpha (0..255) while the pages move, and hides when idle. */
    public void setBackgroundMaxAlpha(int alpha) {
        backgroundMaxAlpha = alpha;
        updateBackgroundAlpha();
    }

    public int getPageCount() {
        return count;
    }

    public int getCurrentItem() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
    }

    public boolean moveToNextPage() {
        int next = getCurrentItem() + 1;
        // Example: with 3 pages and page 2 current, next is 3, which is not below 3, so nothing
        // moves and false is returned.
        if (next < getPageCount()) {
            setCurrentItem(next);
            return true;
        }
        return false;
    }

    public boolean moveToPreviousPage() {
        int previous = getCurrentItem() - 1;
        // Page 0 has no previous page, so false is returned.
        if (previous >= 0) {
            setCurrentItem(previous);
            return true;
        }
        return false;
    }

    /** Selects the dot nearest to where the row was tapped. */
    public void onIndicatorClick() {
        int pageCount = getPageCount();
        if (pageCount == 0) {
            return;
        }
        // Example: first dot centre at 100, step 28, tap at 160: (160 - 100) / 28 rounds to 2; the
        // result is then clamped to 0..pageCount - 1.
        int dot = Math.round((touchDownX - firstDotX(pageCount)) / (2 * radius + spacing));
        setCurrentItem(Math.max(0, Math.min(pageCount - 1, dot)));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge, and positionOffset is how far the pager has
        // scrolled toward the next one.
        selectedPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is in progress, onPageScrolled already moves the dot; setSelected would
        // reset the offset and make the dot jump.
        if (!scrolling) {
            setSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging and settling both count as scrolling.
        scrolling = state != ViewPager.SCROLL_STATE_IDLE;
        updateBackgroundAlpha();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what brings the matching up event to this view.
                touchDownX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float distance = event.getX() - touchDownX;
                // Example: with a slop of 16 px, a release 40 px left of the down point is a
                // swipe, while 10 px is a tap.
                if (Math.abs(distance) > touchSlop) {
                    // A swipe to the left shows the next page, as on the pager itself.
                    if (distance < 0) {
                        moveToNextPage();
                    } else {
                        moveToPreviousPage();
                    }
                } else {
                    onIndicatorClick();
                }
                return true;
            default:
                // Moves and cancels get View's default handling.
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pageCount = getPageCount();
        // Example: 3 pages with a 6 px radius and 16 px spacing need 3 * 12 + 2 * 16 = 68 px plus
        // padding; zero pages need only the padding. resolveSize then fits this to the parent's
        // spec.
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(pageCount * 2 * radius + Math.max(0, pageCount - 1) * spacing);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pageCount = getPageCount();
        if (pageCount == 0) {
            return;
        }
        float x = firstDotX(pageCount);
        // Vertical centre of the area between the top and bottom padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float step = 2 * radius + spacing;
        // Every dot is drawn unselected first; the selected one is then drawn over them.
        paint.setColor(unselectedColor);
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
        // The selected dot slides from its page towards the next one as the pager scrolls.
        float selected = Math.max(0, Math.min(pageCount - 1, selectedPosition + scrollOffset));
        // Example: page 1 at offset 0.25 draws the selected dot 1.25 steps from the first one.
        paint.setColor(selectedColor);
        canvas.drawCircle(x + selected * step, y, radius, paint);
    }

    /** The centre of the first dot, with the row centred between the paddings. */
    private float firstDotX(int pageCount) {
        // Example: 3 pages in 200 px inside the padding make a 68 px row, so the first centre is
        // 66 + 6 = 72 px past the left padding.
        float rowWidth = pageCount * 2 * radius + (pageCount - 1) * spacing;
        float inner = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (inner - rowWidth) / 2f + radius;
    }

    private void updateCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        count = adapter == null ? 0 : adapter.getCount();
        // The measured width depends on the count, so a new layout is requested.
        requestLayout();
        invalidate();
    }

    private void observeAdapter() {
        // Any previous registration is dropped first, so the observer is on at most one adapter.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(countObserver);
            observedAdapter = null;
        }
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (dynamicCount && adapter != null) {
            adapter.registerDataSetObserver(countObserver);
            observedAdapter = adapter;
        }
    }

    private void updateBackgroundAlpha() {
        Drawable background = getBackground();
        if (background != null) {
            // The background drawable's own alpha is changed, which hides it while idle.
            background.setAlpha(scrolling ? backgroundMaxAlpha : 0);
        }
    }
}
