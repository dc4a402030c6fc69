/*
 * Fills FeedListEditorActivity's list and add-button fields from the given root view, throwing if
 * either id is missing or has the wrong type. unbind sets both fields to null, and a second unbind
 * throws IllegalStateException.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.lorvaza.newsfeedlauncher.R;

public class FeedListEditorActivity_ViewBinding implements Unbinder {
    private FeedListEditorActivity target;

    public FeedListEditorActivity_ViewBinding(FeedListEditorActivity target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.feedEditorList, "field 'mListView'", RecyclerView.class);
        target.addButton = Utils.findRequiredViewAsType(source, R.id.add_button, "field 'addButton'", ImageView.class);
    }

    @Override
    public void unbind() {
        FeedListEditorActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first makes any later unbind fail the check above.
        this.target = null;

        target.mListView = null;
        target.addButton = null;
    }
}
