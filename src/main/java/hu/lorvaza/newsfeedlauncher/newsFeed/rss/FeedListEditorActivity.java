/*
 * Lets the user view, add and delete the RSS feeds stored in the app's feed repository.
 * FeedListLoader reads the RSS-type feeds on a background thread and sorts them by title, and
 * onLoadFinished passes the result to FeedListAdapter. Adding opens FeedListAddToListActivity with
 * request code 484, and a RESULT_OK reply forces a reload. Deleting removes the feed from the
 * local list; DeleteFeedTask then deletes it from the database, sends local broadcasts and reloads
 * the list. An incoming VIEW intent that carries a data URI is forwarded to the add screen.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener;
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

public class FeedListEditorActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {

    @BindView(R.id.feedEditorList)
    RecyclerView mListView;
    @BindView(R.id.add_button)
    ImageView addButton;
    /**
     * The last loaded list, in the same order as the adapter rows; deleteFeed indexes into it with
     * a row position.
     */
    private ArrayList<RSSFeed> feeds;
    private FeedListAdapter adapter;
    /**
     * The loader registered under id 0; reloads call forceLoad on it.
     */
    private FeedListLoader loader;

    /**
     * Positive-button handler: closes the dialog, then deletes the feed at the position captured
     * when the dialog was built.
     */
    private void confirmDelete(int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteFeed(position);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onAddClick(View view) {
        final Intent intent = new Intent(this, FeedListAddToListActivity.class);
        startActivityForResult(intent, 484);
    }

    /**
     * Removes the entry from the in-memory list straight away; the database delete runs in
     * DeleteFeedTask, which reloads the list when it finishes.
     */
    private void deleteFeed(int position) {
        final RSSFeed toDelete = feeds.get(position);
        feeds.remove(position);

        new DeleteFeedTask(this, toDelete).execute(new Void[0]);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Only a VIEW action with non-null data is forwarded. The URI goes on under the action
     * ACTION_NEW_FEED_WITH_URL, and the reply comes back to onActivityResult under request code
     * 484, the same as a manual add.
     */
    private void handleIntent(Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();

        if ("android.intent.action.VIEW".equals(action) && (data != null)) {
            Intent addFeedIntent = new Intent(this, FeedListAddToListActivity.class);
            addFeedIntent.setData(data);
            addFeedIntent.setAction("ACTION_NEW_FEED_WITH_URL");
            startActivityForResult(addFeedIntent, 484);
        }
    }

    private void reloadFeeds() {
        loader.forceLoad();
    }

    public void showDeleteDialog(int position) {
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setNegativeButton(R.string.s_cancel, (di, which) -> dismissDialog(di, which))
                .setPositiveButton(R.string.delete, (di, which) -> this.confirmDelete(position, di, which))
                .setMessage(R.string.do_you_want_to_delete_feed)
                .create()
                .show();
    }

    /**
     * Returns early for results that arrive after onDestroy has cleared adapter. The adapter is
     * attached to the list only here, so the list stays empty until the first load completes.
     */
    public void onFeedsLoaded(Loader<ArrayList<RSSFeed>> loader, ArrayList<RSSFeed> loaded) {
        if ((mListView == null) || (adapter == null)) {
            return;
        }
        feeds = loaded;
        mListView.setAdapter(adapter);
        adapter.setItems(loaded);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 484 is the request code for both add paths; any other code is passed to the superclass.
        if (requestCode == 484) {
            if (resultCode == Activity.RESULT_OK) {
                loader.forceLoad();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, which works because it only starts another activity and
        // never touches the views.
        handleIntent(getIntent());

        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_feed_list_editor);
        // Fills mListView and addButton from the decor view, so it must run before either is used;
        // the binding object itself is not kept.
        new FeedListEditorActivity_ViewBinding(this, getWindow().getDecorView());

        final ImageView backBtn = findViewById(R.id.backButton);
        backBtn.setOnClickListener(this::onBackClick);
        TextView actionBarTitle = findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(R.string.title_activity_feed_list_editor);

        addButton.setOnClickListener(this::onAddClick);

        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.addOnScrollListener(new HeaderScrollListener(findViewById(R.id.headerLayout)));
        adapter = new FeedListAdapter(this);

        // initLoader returns the loader already registered under id 0 if one exists, otherwise it
        // calls onCreateLoader. forceLoad then starts a load at once, since FeedListLoader does
        // not start itself when the loader is started.
        loader = (FeedListLoader) LoaderManager.getInstance(this).initLoader(0, null, this);
        loader.forceLoad();
    }

    @Override
    public Loader<ArrayList<RSSFeed>> onCreateLoader(int id, Bundle args) {
        return new FeedListLoader(this);
    }

    @Override
    protected void onDestroy() {
        feeds = null;
        adapter = null;
        mListView.clearOnScrollListeners();
        addButton.setOnClickListener(null);
        loader = null;
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast holds because FeedListLoader is the only loader created here, and its result is
        // the sorted feed list.
        onFeedsLoaded(loader, (ArrayList<RSSFeed>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Deletes one feed on a background thread while a progress dialog is shown. The dialog's
     * context is used to reach the application and the broadcast manager; the activity is reached
     * only through a weak reference, to reload the list afterwards.
     */
    private static class DeleteFeedTask extends AsyncTask {

        private final ProgressDialog progressDialog;
        private final RSSFeed feed;
        private final WeakReference<FeedListEditorActivity> activityRef;

        DeleteFeedTask(FeedListEditorActivity activity, RSSFeed feed) {
            this.progressDialog = new ProgressDialog(activity);
            this.feed = feed;
            this.activityRef = new WeakReference<>(activity);
        }

        protected Void deleteFeedInBackground(Void... params) {
            ((NewsFeedApplication) progressDialog.getContext().getApplicationContext()).getFeedRepository().feedDao().delete(feed);
            return null;
        }

        protected void onDeleteFinished(Void result) {
            // Two local broadcasts follow the delete: a sync-stop event, then a list-change event
            // carrying the removed feed's id.
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(progressDialog.getContext());
            manager.sendBroadcast(new Intent("app.BroadcastEvent.TYPE_FEED_SYNC_STOP"));
            manager.sendBroadcast(new Intent("app.BroadcastEvent.TYPE_FEED_LIST_CHANGE_REMOVE").putExtra("feed_id", feed.getId()));
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            final FeedListEditorActivity activity = activityRef.get();
            if (activity != null) {
                activity.reloadFeeds();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteFeedInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDeleteFinished((Void) result);
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.setMessage(progressDialog.getContext().getResources().getString(R.string.deleting));
            this.progressDialog.show();
        }
    }

    /**
     * Loader that reads the RSS-type feeds from the repository's DAO on a background thread.
     */
    private static class FeedListLoader extends AsyncTaskLoader {

        FeedListLoader(Context context) {
            super(context);
        }

        private static int compareByTitle(RSSFeed left, RSSFeed right) {
            // Collator.getInstance uses the default locale, so titles sort in that locale's
            // alphabetical order rather than by raw character codes.
            return Collator.getInstance().compare(left.title, right.title);
        }

        public ArrayList<RSSFeed> loadFeeds() {
            // Only feeds of type RSSFeed.TYPE_RSS_FEED are loaded; they are copied into a new list,
            // which is then sorted by title.
            final ArrayList<RSSFeed> temporaryFeeds = new ArrayList<>(((NewsFeedApplication) getContext().getApplicationContext()).getFeedRepository().feedDao().findByType(RSSFeed.TYPE_RSS_FEED));
            Collections.sort(temporaryFeeds, FeedListLoader::compareByTitle);
            return temporaryFeeds;
        }

        @Override
        public Object loadInBackground() {
            return loadFeeds();
        }
    }
}
