/*
 * Lists the RSS feeds being edited, one row per feed, each with its favicon, its title and a
 * remove button. When there are no feeds, a single placeholder row of view type 1 is shown
 * instead. Favicons load through a Glide RequestManager tied to the activity. Tapping remove asks
 * FeedListEditorActivity to show its delete confirmation for that row's position.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;

import java.util.ArrayList;
import java.util.Collection;

class FeedListAdapter extends RecyclerView.Adapter {

    private final ArrayList<RSSFeed> items = new ArrayList<>();
    private final RequestManager requestManager;
    private final FeedListEditorActivity activity;

    FeedListAdapter(FeedListEditorActivity activity) {
        this.activity = activity;
        this.requestManager = Glide.with(activity);
    }

    private void onRemoveClicked(int position, View v) {
        activity.showDeleteDialog(position);
    }

    @SuppressWarnings("WeakerAccess")
    static class FeedBaseViewHolder extends RecyclerView.ViewHolder {

        FeedBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings("WeakerAccess")
    static class EmptyFeedViewHolder extends FeedBaseViewHolder {

        EmptyFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings("WeakerAccess")
    static class RSSFeedViewHolder extends FeedBaseViewHolder {

        @BindView(R.id.icon)
        ImageView image;
        @BindView(R.id.remove)
        ImageView remove;
        @BindView(R.id.text)
        TextView title;

        RSSFeedViewHolder(View itemView) {
            super(itemView);
            new FeedListAdapter$RSSFeedViewHolder_ViewBinding(this, itemView);
        }

        void bind(RequestManager glide, RSSFeed item) {
            // Clears any tint on the icon view so the loaded favicon keeps its own colours.
            image.setImageTintList(null);
            glide.load(item.favicon_url).into(image);
            title.setText(item.title);
        }
    }

    public FeedBaseViewHolder createItemViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View type 1 is the empty-list placeholder chosen by getItemViewType; every other type
        // gets a feed row.
        if (viewType == 1) {
            // EMPTY
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.no_feed_in_settings, viewGroup, false);
            return new EmptyFeedViewHolder(view);
        } else {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_with_picture_and_remove, viewGroup, false);
            return new RSSFeedViewHolder(view);
        }
    }

    public void bindItemViewHolder(FeedBaseViewHolder viewHolder, int position) {
        // The placeholder row has no data to bind.
        if (!(viewHolder instanceof EmptyFeedViewHolder)) {
            final RSSFeedViewHolder rssFeedViewHolder = (RSSFeedViewHolder) viewHolder;
            rssFeedViewHolder.bind(requestManager, items.get(position));
            // The position is captured when the row is bound, and the listener is replaced on each
            // bind, so a recycled row reports the position it was last bound to.
            rssFeedViewHolder.remove.setOnClickListener((v) -> onRemoveClicked(position, v));
        }
    }

    public void setItems(Collection<? extends RSSFeed> items) {
        this.items.clear();
        // The incoming collection is copied into this adapter's list; passing null makes addAll
        // throw.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        final int size = items.size();
        // An empty list still reports one row so the placeholder can be shown: 0 feeds give 1 row,
        // 3 feeds give 3 rows.
        return size <= 0 ? 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is used only for position 0 of an empty list, which matches the single row that
        // getItemCount reports in that case.
        return position == 0 && items.size() == 0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((FeedBaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }
}
