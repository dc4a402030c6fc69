/*
 * Lists the saved RSS feeds, removes one after a confirmation dialog, and opens a separate screen
 * to add one. A FeedLoader supplies the list: onCreate starts it, onLoadFinished keeps the result
 * in feeds and hands it to the adapter, and a RESULT_OK from the add screen forces another load.
 * On first creation, a VIEW intent carrying a URI is forwarded to the add screen with that URI.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.lorvaza.newsfeedlauncher.BaseActivity;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.ThemeHelper;
import hu.lorvaza.newsfeedlauncher.data.models.Feed;
import hu.lorvaza.newsfeedlauncher.listeners.HeaderScrollListener;

import java.util.List;

public class FeedListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<Feed>> {

    RecyclerView recyclerView;
    ImageView addButton;
    HeaderScrollListener headerScrollListener;
    private FeedListAdapter adapter;
    private FeedLoader feedLoader;
    private List<Feed> feeds;

    private void onAddFeedClick(View button) {
        // Request code 484 is the one onActivityResult matches to decide whether to reload the
        // list.
        startActivityForResult(new Intent(this, FeedListAddToListActivity.class), 484);
    }

    private void handleViewIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();

            if (data != null) {
                Intent addFeedActivity = new Intent(this, FeedListAddToListActivity.class);
                addFeedActivity.setData(data);
                // The action and the URI travel together to the add screen, and the same request
                // code 484 routes its result back to a reload.
                addFeedActivity.setAction("ACTION_NEW_FEED_WITH_URL");

                startActivityForResult(addFeedActivity, 484);
            }
        }
    }

    private void removeFeed(int position) {
        // The entry is taken out of feeds before FeedRemoveTask runs, so position must index the
        // list last delivered by onLoadFinished.
        final Feed feed = feeds.get(position);
        feeds.remove(position);

        new FeedRemoveTask(this, feed).execute();
    }

    public void showRemoveDialog(int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(true);
        builder.setNegativeButton(R.string.s_cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.remove, (dialog, which) -> {
            dialog.dismiss();
            // Removal happens only on the positive button; cancelling, or dismissing the dialog
            // with back, leaves the list untouched.
            removeFeed(position);
        });

        builder.setMessage(R.string.do_you_want_to_delete_feed);

        builder.create().show();
    }

    @Override
    public Loader<List<Feed>> onCreateLoader(int id, Bundle args) {
        return new FeedLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<Feed>> loader, List<Feed> data) {
        // Results that arrive after onDestroy has nulled the views and the adapter are ignored.
        if (recyclerView != null && adapter != null) {
            this.feeds = data;

            // The adapter is attached here rather than in onCreate, so the list has no adapter
            // until the first load finishes; each later load reattaches the same adapter.
            recyclerView.setAdapter(adapter);
            adapter.setFeeds(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Feed>> loader) {
        // NOOP
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_list_editor;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before the base class runs
        // its own setup.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Only the first creation forwards a VIEW intent. After a configuration change the saved
        // state is non-null, so the add screen is not opened a second time.
        if (savedInstanceState == null) {
            handleViewIntent(getIntent());
        }

        recyclerView = (RecyclerView) findViewById(R.id.container);
        addButton = (ImageView) findViewById(R.id.add_button);
        setHeaderTitle(R.string.title_activity_feed_list_editor);

        addButton.setOnClickListener(this::onAddFeedClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        headerScrollListener = new HeaderScrollListener((ViewGroup) findViewById(R.id.headerLayout));
        recyclerView.addOnScrollListener(headerScrollListener);

        adapter = new FeedListAdapter(this);

        // The cast relies on onCreateLoader returning a FeedLoader for id 0. forceLoad starts a
        // fresh load each time the activity is created.
        feedLoader = (FeedLoader) LoaderManager.getInstance(this).initLoader(0, null, this);
        feedLoader.forceLoad();
    }

    @Override
    protected void onDestroy() {
        if (motionLayout != null) {
            motionLayout.setTransitionListener(null);
            motionLayout = null;
        }

        feeds = null;
        adapter = null;

        // Scroll listeners and the click handler are detached before the fields are nulled, so the
        // views keep no reference back to this activity.
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.removeOnScrollListener(headerScrollListener);
            recyclerView = null;
        }

        if (addButton != null) {
            addButton.setOnClickListener(null);
            addButton = null;
        }

        feedLoader = null;
        super.onDestroy();
    }

    void reloadFeeds() {
        // Valid only while the activity is alive, because onDestroy sets feedLoader to null.
        feedLoader.forceLoad();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 484) {
            // Only RESULT_OK from the add screen triggers a reload; a cancelled add leaves the
            // list as it was loaded.
            if (resultCode == Activity.RESULT_OK) {
                reloadFeeds();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
