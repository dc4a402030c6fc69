/*
 * Fills an RSSFeedViewHolder's icon, remove and title fields from its row view, and unbind sets
 * them back to null. Because the target is cleared on the first unbind, a second call throws
 * IllegalStateException.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;

public class FeedListAdapter$RSSFeedViewHolder_ViewBinding implements Unbinder {

    private FeedListAdapter.RSSFeedViewHolder target;

    public FeedListAdapter$RSSFeedViewHolder_ViewBinding(FeedListAdapter.RSSFeedViewHolder target, View view) {
        this.target = target;

        // Each lookup throws if the row lacks the id or the view has a different type, so a wrong
        // row layout fails when the holder is created.
        target.image = Utils.findRequiredViewAsType(view, R.id.icon, "field 'image'", ImageView.class);
        target.remove = Utils.findRequiredViewAsType(view, R.id.remove, "field 'remove'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(view, R.id.text, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        FeedListAdapter.RSSFeedViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.image = null;
        target.remove = null;
        target.title = null;
    }
}
