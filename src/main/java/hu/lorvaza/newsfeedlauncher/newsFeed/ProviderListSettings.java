/*
 * Shows a settings screen listing four news-feed providers; tapping a row opens that provider's
 * setup activity. onCreate builds ProviderItem records and hands them to ProviderAdapter. The
 * adapter inflates one row per item, and ProviderViewHolder copies the item's title, summary, icon
 * and click listener into that row. Each click listener is a StartActivityListener that holds the
 * activity only weakly. The BindView fields are filled by ProviderListSettings_ViewBinding in
 * onCreate and cleared by its unbind in onDestroy, so they can be used only between those two
 * calls.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener;
import hu.lorvaza.newsfeedlauncher.newsFeed.rss.FeedListEditorActivity;
import hu.lorvaza.newsfeedlauncher.newsFeed.twitter.TwitterSetupActivity;
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.WeatherSettingsActivity;
import hu.lorvaza.newsfeedlauncher.newsFeed.youtube.YoutubeSetupActivity;
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProviderListSettings extends AppCompatActivity {

    private static final String TAG = ProviderListSettings.class.getSimpleName();

    @BindView(R.id.actionBarTitle)
    TextView actionBarTitle;
    @BindView(R.id.headerLayout)
    ViewGroup header;

    /**
     * Created in onCreate; its unbind in onDestroy sets actionBarTitle and header to null, and
     * calling unbind a second time throws.
     */
    private Unbinder unbinder;
    private ProviderAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The binding class attaches this to the back button through ButterKnife's
     * DebouncingOnClickListener, which ignores a click that comes right after another.
     */
    @OnClick(R.id.backButton)
    void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, the usual order for a theme to affect the
        // views inflated below.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actionbar_layout);
        // Must follow setContentView, because the binding looks up actionBarTitle, headerLayout
        // and backButton in the decor view and throws if any of them is absent.
        unbinder = new ProviderListSettings_ViewBinding(this, getWindow().getDecorView());

        // The list is created in code rather than inflated, then added to the container view with
        // full-width, full-height parameters.
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) findViewById(R.id.container)).addView(recyclerView);

        actionBarTitle.setText(getString(R.string.title_provider_chooser));
        // The capacity of 4 matches the four providers added below, and the rows appear on screen
        // in the order of these add calls.
        ArrayList<ProviderItem> items = new ArrayList<>(4);
        // Each listener keeps only a weak reference to this activity, so the items held by the
        // adapter do not keep the activity alive on their own.
        items.add(new ProviderItem(R.string.RSS, R.string.edit_rss_feed_list_summary, R.drawable.rss_icon_orange, new StartActivityListener(this, FeedListEditorActivity.class)));
        items.add(new ProviderItem(R.string.youtube, R.string.title_youtube_setup, R.drawable.ic_yt_icon_rgb, new StartActivityListener(this, YoutubeSetupActivity.class)));
        items.add(new ProviderItem(R.string.twitter, R.string.twitter_summary, R.drawable.ic_twitter_logo_blue, new StartActivityListener(this, TwitterSetupActivity.class)));
        items.add(new ProviderItem(R.string.weather, R.string.weather_summary, R.drawable.weathermap_icon, new StartActivityListener(this, WeatherSettingsActivity.class)));
        adapter = new ProviderAdapter();
        // setItems copies the list into the adapter's own list and calls notifyDataSetChanged.
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // HeaderScrollListener is attached to the list only when the bound header view is present.
        final ViewGroup headerView = this.header;
        if (headerView != null) {
            final HeaderScrollListener scrollListener = new HeaderScrollListener(headerView);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy()");

        // setItems accepts null and then just empties the adapter's list, which releases the items
        // and their listeners before the adapter reference is dropped.
        adapter.setItems(null);
        adapter = null;

        // Any exception during view teardown is only printed, so the unbind and super.onDestroy
        // calls below still run.
        try {
            // Passing true asks RecyclerView to remove and recycle the views it is showing; the
            // recycled pool is then emptied as well.
            recyclerView.swapAdapter(null, true);
            recyclerView.getRecycledViewPool().clear();
            ((ViewGroup) header.getParent()).removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView = null;
        // After this call header and actionBarTitle are null, so no code below may use them.
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Looks up the title, summary and icon views of one row once, by the platform ids
     * android.R.id.title, summary and icon, so the row layout must use those ids.
     */
    @SuppressWarnings("WeakerAccess")
    static class ProviderViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView summaryView;
        private final ImageView iconView;

        ProviderViewHolder(View view) {
            super(view);

            titleView = view.findViewById(android.R.id.title);
            summaryView = view.findViewById(android.R.id.summary);
            iconView = view.findViewById(android.R.id.icon);
        }

        /**
         * Runs on every bind and replaces the row's click listener, so a recycled row always opens
         * the activity for the item it now shows.
         */
        void bind(ProviderItem item) {
            titleView.setText(item.getTitleRes());
            summaryView.setText(item.getSummaryRes());
            iconView.setImageDrawable(itemView.getResources().getDrawable(item.getIconRes()));
            itemView.setOnClickListener(item.getClickListener());
        }
    }

    /**
     * Adapter over a private copy of the items, with a single view type; RecyclerView reaches
     * createItemViewHolder and bindItemViewHolder through onCreateViewHolder and onBindViewHolder.
     */
    private static class ProviderAdapter extends RecyclerView.Adapter {

        private final ArrayList<ProviderItem> items = new ArrayList<>();

        ProviderAdapter() {
        }

        public ProviderViewHolder createItemViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.preference_provider_layout, viewGroup, false);
            return new ProviderViewHolder(view);
        }

        public void bindItemViewHolder(ProviderViewHolder viewHolder, int position) {
            viewHolder.bind(items.get(position));
        }

        /**
         * Clears its own list and copies the caller's into it, so later changes to the caller's
         * list do not reach the adapter; a null argument leaves the adapter empty.
         */
        void setItems(ArrayList<ProviderItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns a ProviderViewHolder.
            bindItemViewHolder((ProviderViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return createItemViewHolder(viewGroup, viewType);
        }
    }

    /**
     * Starts a fixed activity class from the settings screen; if the weakly held activity has
     * already been collected when the click arrives, onClick does nothing.
     */
    static class StartActivityListener implements View.OnClickListener {

        final WeakReference<ProviderListSettings> settingsRef;
        final Class<? extends AppCompatActivity> activityClass;

        StartActivityListener(ProviderListSettings settings, Class<? extends AppCompatActivity> activityClass) {
            this.settingsRef = new WeakReference<>(settings);
            this.activityClass = activityClass;
        }

        @Override
        public void onClick(View view) {
            final ProviderListSettings settings = settingsRef.get();
            if (settings != null) {
                final Intent intent = new Intent(settings, activityClass);
                settings.startActivity(intent);
            }
        }
    }

    /**
     * Immutable description of one provider row: string ids for the title and summary, a drawable
     * id for the icon, and the listener attached to the whole row.
     */
    private static class ProviderItem {

        private final int titleRes;
        private final int summaryRes;
        private final int iconRes;

        private final View.OnClickListener clickListener;

        ProviderItem(int titleRes, int summaryRes, int iconRes, View.OnClickListener clickListener) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.summaryRes = summaryRes;
            this.clickListener = clickListener;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getSummaryRes() {
            return summaryRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        View.OnClickListener getClickListener() {
            return clickListener;
        }
    }
}
