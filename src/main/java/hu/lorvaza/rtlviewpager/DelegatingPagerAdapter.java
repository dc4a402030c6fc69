/*
 * Wraps another PagerAdapter and passes every call through to it unchanged. The constructor hooks
 * a DelegateObserver into delegate; when delegate announces a change, the observer runs this
 * wrapper's own PagerAdapter notification, so the pager holding the wrapper refreshes too.
 * Subclasses can override single calls and keep the rest of this forwarding.
 */
package hu.lorvaza.rtlviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Forwards every PagerAdapter call to delegate. A change reported by delegate is passed on to the
 * pager that holds this wrapper.
 */
public class DelegatingPagerAdapter extends PagerAdapter {
    /**
     * The wrapped adapter; every answer this wrapper gives comes from it.
     */
    public final PagerAdapter delegate;

    public DelegatingPagerAdapter(@NonNull final PagerAdapter delegate) {
        this.delegate = delegate;
        // Registered once, in the constructor; the observer holds this wrapper, so delegate keeps
        // a reference to it.
        delegate.registerDataSetObserver(new DelegateObserver(this));
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        delegate.startUpdate(container);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return delegate.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        delegate.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        delegate.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        delegate.finishUpdate(container);
    }

    /**
     * The deprecated View forms are forwarded too, so callers that use them reach delegate's own
     * implementation.
     */
    @Deprecated
    @Override
    public void startUpdate(@NonNull View container) {
        delegate.startUpdate(container);
    }

    @Deprecated
    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        return delegate.instantiateItem(container, position);
    }

    @Deprecated
    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        delegate.destroyItem(container, position, object);
    }

    @Deprecated
    @Override
    public void setPrimaryItem(@NonNull View container, int position, @NonNull Object object) {
        delegate.setPrimaryItem(container, position, object);
    }

    @Deprecated
    @Override
    public void finishUpdate(@NonNull View container) {
        delegate.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return delegate.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        // The state saved and restored is delegate's; the wrapper adds none of its own.
        return delegate.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        delegate.restoreState(state, loader);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Whether a page moved or went away after a change is decided by delegate.
        return delegate.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        // Goes to delegate, whose observers include DelegateObserver; that calls back into
        // superNotifyDataSetChanged, so one call notifies the observers of both adapters.
        delegate.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(@NonNull DataSetObserver observer) {
        // Observers attach to delegate itself, so they hear its changes directly rather than
        // through the wrapper.
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return delegate.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return delegate.getPageWidth(position);
    }

    /**
     * Runs PagerAdapter's own notification for this wrapper; calling notifyDataSetChanged here
     * would go back to delegate and loop.
     */
    private void superNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Static and holding the wrapper explicitly; it lives in delegate's observer list.
     */
    private static final class DelegateObserver extends DataSetObserver {
        private final DelegatingPagerAdapter adapter;

        DelegateObserver(final DelegatingPagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            adapter.superNotifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // An invalidation is handled like a change.
            onChanged();
        }
    }
}
