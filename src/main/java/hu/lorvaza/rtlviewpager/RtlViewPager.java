/*
 * Mirrors a ViewPager's page order when the layout direction is right-to-left, so callers keep
 * using logical indexes where 0 is the first page. The caller's adapter is wrapped in
 * RtlPagerAdapter, which reverses each position the base pager passes to it. Page-change listeners
 * are wrapped in RtlPageChangeListener, which reverses positions and scroll offsets before
 * forwarding them. setCurrentItem and getCurrentItem apply the same count - index - 1 mapping, and
 * getAdapter returns the wrapper's delegate. All of these read the isRtl flag, which follows
 * layoutDirection, and the direction is saved and restored with the pager's state.
 */
package hu.lorvaza.rtlviewpager;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {
    /**
     * Maps each listener passed to addOnPageChangeListener to the wrapper that is actually
     * registered with the base pager, so removeOnPageChangeListener can find and remove that
     * wrapper.
     */
    public final ArrayMap listenerWrappers = new ArrayMap();
    public boolean isRtl;

    /**
     * Last direction applied, one of View's LAYOUT_DIRECTION_ constants; onRtlPropertiesChanged
     * compares against it so that pages are remapped only on a real change.
     */
    public int layoutDirection;

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reaches the base pager's adapter, the reversing wrapper, from the inner listener class,
     * because getAdapter is overridden to return the delegate instead.
     */
    public static final PagerAdapter adapterOf(RtlViewPager instance) {
        return instance.getSuperAdapter();
    }

    @Override
    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        RtlPageChangeListener wrappedListener = (RtlPageChangeListener) this.listenerWrappers.remove(listener);
        if (wrappedListener != null) {
            super.removeOnPageChangeListener(wrappedListener);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        final PagerAdapter adapter = super.getAdapter();
        // Converts a logical index to the base pager's index: with 5 pages in RTL, item 0 becomes
        // 5 - 0 - 1 = 4. With no adapter or in LTR the item passes through unchanged.
        super.setCurrentItem(adapter != null && this.isRtl ? adapter.getCount() - item - 1 : item, smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The wrapper is registered instead of the listener, so the listener receives logical
        // positions.
        final RtlPageChangeListener wrappedListener = new RtlPageChangeListener(listener);
        this.listenerWrappers.put(listener, wrappedListener);
        super.addOnPageChangeListener(wrappedListener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        super.clearOnPageChangeListeners();
        // Also empties the map so that it keeps no wrappers the base pager has dropped.
        this.listenerWrappers.clear();
    }

    @Override
    public PagerAdapter getAdapter() {
        // The cast holds because setAdapter wraps every non-null adapter before handing it to the
        // base pager, and callers get the delegate back, not the wrapper.
        RtlPagerAdapter adapter = (RtlPagerAdapter) super.getAdapter();
        return adapter != null ? adapter.delegate : null;
    }

    @Override
    public int getCurrentItem() {
        final int current = super.getCurrentItem();
        final PagerAdapter adapter = super.getAdapter();
        // Inverse of the setCurrentItem mapping: in RTL with 5 pages, raw index 4 reads as logical
        // 0.
        return adapter != null && this.isRtl ? adapter.getCount() - current - 1 : current;
    }

    /**
     * Any exception from the base interception is printed and swallowed, and false is returned so
     * the event is not intercepted.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent leaves the height open, each child is measured with an unspecified
        // height and the tallest result becomes an exact height, which is 0 if there are no
        // children. Other modes go straight to the base measurement.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            final int childCount = this.getChildCount();

            int maxViewHeight = 0;

            for (int i = 0; i < childCount; i++) {
                View child = this.getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int measuredHeight = child.getMeasuredHeight();
                if (measuredHeight > maxViewHeight) {
                    maxViewHeight = measuredHeight;
                }
            }

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxViewHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not built by this class's onSaveInstanceState go to the base pager unchanged.
        if (!(state instanceof RtlViewPager.RtlSavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            RtlViewPager.RtlSavedState savedState = (RtlViewPager.RtlSavedState) state;
            this.layoutDirection = savedState.layoutDirection;
            // The saved value is one of View's LAYOUT_DIRECTION_ constants.
            this.isRtl = this.layoutDirection == View.LAYOUT_DIRECTION_RTL;
            super.onRestoreInstanceState(savedState.superState);
        }
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        if (layoutDirection != this.layoutDirection) {
            final PagerAdapter adapter = super.getAdapter();
            // The logical item is read before isRtl flips, because getCurrentItem maps with the
            // current flag. notifyDataSetChanged then makes the base pager query getItemPosition
            // under the new direction, and setCurrentItem restores the same logical page: page 1
            // of 5, shown at raw 1 in LTR, moves to raw 3 in RTL.
            int currentItem = adapter != null ? getCurrentItem() : 0;

            this.layoutDirection = layoutDirection;
            this.isRtl = this.layoutDirection == View.LAYOUT_DIRECTION_RTL;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
                setCurrentItem(currentItem);
            }
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A base state that is not a ViewPager.SavedState is stored as null, and the direction is
        // saved alongside it.
        return new RtlSavedState(superState instanceof ViewPager.SavedState ? (ViewPager.SavedState) superState : null, this.layoutDirection);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (adapter != null) {
            // Only non-null adapters are wrapped; null passes through and clears the pager.
            adapter = new RtlPagerAdapter(adapter);
        }
        super.setAdapter(adapter);
        // Resets to logical page 0, which in RTL is the base pager's last index, so a new adapter
        // opens on its first page.
        setCurrentItem(0);
    }

    public void setCurrentItem(int item) {
        final PagerAdapter adapter = super.getAdapter();
        super.setCurrentItem(adapter != null && this.isRtl ? adapter.getCount() - item - 1 : item);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // This wrapper is not added to listenerWrappers, so removeOnPageChangeListener cannot find
        // it.
        super.setOnPageChangeListener(new RtlPageChangeListener(listener));
    }

    /**
     * Translates scroll and selection callbacks from base pager positions to logical ones before
     * forwarding; scroll state changes pass through unchanged.
     */
    public final class RtlPageChangeListener implements ViewPager.OnPageChangeListener {
        public final ViewPager.OnPageChangeListener listener;

        public RtlPageChangeListener(final ViewPager.OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int newPosition = position;
            float newPositionOffset = positionOffset;
            int newPositionOffsetPixels = positionOffsetPixels;

            if (isRtl) {
                final PagerAdapter adapter = adapterOf(RtlViewPager.this);
                if (adapter != null) {
                    final float size = (float) getWidth();
                    int count = adapter.getCount();

                    // In RTL the loop walks forward from the reported page until the pixel offset
                    // is used up, then mirrors that page and negates the leftover. With width
                    // 1000, five full-width pages, raw position 1 and offset 300, edgeOffset
                    // starts at 300 and one step gives pos 2 and edgeOffset -700. The listener
                    // then gets position 5 - 2 - 1 = 2, 700 pixels and offset 0.7.
                    int edgeOffset = (int) (size * (1.0F - adapter.getPageWidth(newPosition))) + newPositionOffsetPixels;
                    int pos = newPosition;
                    while (pos < count && edgeOffset > 0) {
                        pos++;
                        edgeOffset -= (int) (size * adapter.getPageWidth(pos));
                    }

                    newPosition = count - pos - 1;
                    newPositionOffsetPixels = -edgeOffset;

                    final float pageWidth = adapter.getPageWidth(newPosition);
                    // The fraction is the pixel offset divided by the pixel width of the reported
                    // page.
                    newPositionOffset = ((float) newPositionOffsetPixels) / (size * pageWidth);
                }
            }

            this.listener.onPageScrolled(newPosition, newPositionOffset, newPositionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.listener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int rawPosition) {
            int position = rawPosition;

            if (isRtl) {
                final PagerAdapter adapter = adapterOf(RtlViewPager.this);
                if (adapter != null) {
                    // Same count - position - 1 mirror as getCurrentItem; for example, raw 0 of 5
                    // selects logical 4.
                    position = adapter.getCount() - position - 1;
                }
            }

            this.listener.onPageSelected(position);
        }

    }

    /**
     * Parcelable that adds the layout direction to ViewPager's own saved state, written as the
     * nested state followed by one int.
     */
    public static final class RtlSavedState implements Parcelable {
        public static final RtlViewPager.RtlSavedState.RtlSavedStateCreator CREATOR = new RtlViewPager.RtlSavedState.RtlSavedStateCreator();
        public final ViewPager.SavedState superState;
        public final int layoutDirection;

        public RtlSavedState(ViewPager.SavedState superState, int layoutDirection) {
            this.superState = superState;
            this.layoutDirection = layoutDirection;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.superState, flags);
            dest.writeInt(this.layoutDirection);
        }

        public RtlSavedState(Parcel parcel) {
            // Reads in the order writeToParcel writes: the nested ViewPager.SavedState, then the
            // direction int. API 33 and later use the typed readParcelable overload.
            this((ViewPager.SavedState) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? parcel.readParcelable(ViewPager.SavedState.class.getClassLoader(), ViewPager.SavedState.class) : parcel.readParcelable(ViewPager.SavedState.class.getClassLoader())), parcel.readInt());
        }

        public static final class RtlSavedStateCreator implements Parcelable.ClassLoaderCreator {
            public RtlViewPager.RtlSavedState[] newArray(int size) {
                return new RtlViewPager.RtlSavedState[size];
            }

            /**
             * Both overloads ignore the given class loader and read the nested state with
             * ViewPager.SavedState's own loader.
             */
            public RtlViewPager.RtlSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
                return new RtlViewPager.RtlSavedState(parcel);
            }

            public RtlViewPager.RtlSavedState createFromParcel(Parcel parcel) {
                return new RtlViewPager.RtlSavedState(parcel);
            }
        }
    }

    /**
     * Reverses positions between the base pager and the delegate, so the delegate sees only
     * logical positions while the base pager lays pages out in reverse whenever isRtl is set.
     */
    public final class RtlPagerAdapter extends DelegatingPagerAdapter {
        public RtlPagerAdapter(final PagerAdapter wrapped) {
            super(wrapped);
        }

        public final int reversePosition(int position) {
            // Mirrors against the wrapper's count and reads isRtl on each call, so it follows a
            // direction change at once; with 5 pages, 0 maps to 4 and 4 maps to 0.
            return isRtl ? this.getCount() - position - 1 : position;
        }

        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, this.reversePosition(position), object);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, this.reversePosition(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = super.getItemPosition(object);
            // In RTL an unchanged page is reported as POSITION_NONE, so the base pager re-adds it
            // at its mirrored slot. POSITION_NONE stays POSITION_NONE; other positions are
            // mirrored.
            return isRtl ? (position != POSITION_NONE && position != POSITION_UNCHANGED ? this.getCount() - position - 1 : POSITION_NONE) : position;
        }

        @Override
        public float getPageWidth(int position) {
            // Widths are looked up by logical position, so a page the delegate makes narrow stays
            // narrow at its mirrored slot.
            return super.getPageWidth(this.reversePosition(position));
        }

        @Override
        public Object instantiateItem(View view, int position) {
            return super.instantiateItem(view, this.reversePosition(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, this.reversePosition(position));
        }

        public void setPrimaryItem(View container, int position, Object object) {
            super.setPrimaryItem(container, this.reversePosition(position), object);
        }

        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, this.reversePosition(position), object);
        }

    }

    // The adapter held by the base pager, i.e. the position-reversing wrapper.
    private PagerAdapter getSuperAdapter() {
        return super.getAdapter();
    }

}
