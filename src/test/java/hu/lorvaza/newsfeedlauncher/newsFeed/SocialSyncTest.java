/*
 * Walks through the YouTube setup screen and feed sync against local API servers from the stubs
 * package, then takes a Twitter feed through sync to Main's news page. startStub points the
 * youtube_api_url and twitter_api_url preferences at the two servers before any activity is built.
 * stopStub stops both servers and clears the signed-in Twitter account. waitFor runs the main
 * looper while polling a condition, and all Room reads and writes go through one background
 * thread.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry;
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository;
import hu.lorvaza.newsfeedlauncher.newsFeed.youtube.YoutubeSetupActivity;
import hu.lorvaza.newsfeedlauncher.newsFeed.youtube.YoutubeSignInActivity;
import hu.lorvaza.stubs.TwitterApiStub;
import hu.lorvaza.stubs.YoutubeApiStub;
import hu.lorvaza.twitter.TwitterAccount;
import hu.lorvaza.twitter.TwitterManager;
import hu.lorvaza.twitter.identity.TwitterSignInActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * YouTube setup and sync against the YouTube Data API stand-in on 127.0.0.1: sign in on the setup
 * screen, tick a subscription (it becomes an RSSFeed row), run the feed sync (its videos become
 * RSSFeedEntry rows), untick it (the feed and its entries go); then a Twitter feed's text-only
 * tweet, synced from the Twitter API stand-in, on Main's news page.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSyncTest {
    private YoutubeApiStub stub;
    private TwitterApiStub twitterStub;
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void startStub() throws Exception {
        hu.lorvaza.newsfeedlauncher.TestViewModels.resetFactory();
        stub = new YoutubeApiStub().start();
        twitterStub = new TwitterApiStub().start();
        // commit writes synchronously, so both addresses are stored before any activity in the
        // test reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("youtube_api_url", stub.rootUrl())
                .putString("twitter_api_url", twitterStub.baseUrl())
                .commit();
    }

    @After
    public void stopStub() {
        stub.stop();
        twitterStub.stop();
        // The account was set on the TwitterManager singleton during the test, so it is cleared
        // here.
        TwitterManager.getInstance().getAccountManager().setActiveAccount(null);
        background.shutdownNow();
    }

    @Test
    public void youtubeSubscriptionBecomesFeedAndItsVideosEntries() throws Exception {
        final NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        final FeedRepository repository = application.getFeedRepository();
        final YoutubeSetupActivity activity = Robolectric.buildActivity(YoutubeSetupActivity.class).setup().get();
        idle();

        // Not signed in: the sign-in page; its button opens the account picker.
        activity.findViewById(R.id.make_auth).performClick();
        // The click starts the sign-in activity for a result. Robolectric launches nothing, so the
        // test answers it itself with TEST_ACCOUNT.
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(YoutubeSignInActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, YoutubeSignInActivity.TEST_ACCOUNT));
        idle();

        // Signed in: the account's profile and its two subscriptions, loaded from the stand-in.
        final RecyclerView list = waitFor(() -> {
            final RecyclerView found = activity.findViewById(R.id.list);
            return found != null && found.getAdapter() != null && found.getAdapter().getItemCount() == 2 ? found : null;
        });
        waitFor(() -> "News Feed Tester".contentEquals(((TextView) activity.findViewById(R.id.name)).getText()) ? true : null);
        // The list is measured and laid out by hand at 1080 by 1920 so its rows get view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        final RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Space Channel", ((TextView) row.itemView.findViewById(R.id.text)).getText().toString());

        // Ticking it stores the channel as a YouTube feed.
        row.itemView.findViewById(R.id.checkbox).performClick();
        // The feed is stored asynchronously after the click, so the query repeats until exactly
        // one YouTube feed exists.
        final RSSFeed feed = waitFor(() -> {
            final List<RSSFeed> feeds = onBackground(() -> repository.feedDao().findByType(RSSFeed.TYPE_YOUTUBE_FEED));
            return feeds.size() == 1 ? feeds.get(0) : null;
        });
        // For a YouTube feed, url holds the channel id rather than a web address.
        assertEquals("UCspacechannel000000000", feed.url);
        assertEquals("Space Channel", feed.title);

        // The feed sync brings the channel's uploads into the news feed.
        onBackground(() -> {
            new FeedSyncTask(application, true).run();
            return null;
        });
        final List<RSSFeedEntry> entries = onBackground(() -> repository.entryDao().findByFeedId(feed.id));
        assertEquals(3, entries.size());
        final RSSFeedEntry launch = entries.stream()
                .filter(entry -> "https://www.youtube.com/watch?v=spaceVid003".equals(entry.url)).findFirst().get();
        assertEquals("Launch day at the pad", launch.title);
        assertEquals(Integer.valueOf(RSSFeedEntry.TYPE_YOUTUBE_ENTRY), launch.type);
        // The picture address is built from the API root, so it points at the local server.
        assertEquals(stub.rootUrl() + "thumbnails/spaceVid003-high.png", launch.picture);
        assertNotNull(launch.post_date);
        // The sync also stored the channel's uploads list id on the feed row.
        assertEquals("UUspacechannel000000000",
                onBackground(() -> repository.feedDao().findByType(RSSFeed.TYPE_YOUTUBE_FEED)).get(0).youtube_channel_uploads);

        // A second sync stores nothing new.
        onBackground(() -> {
            new FeedSyncTask(application, true).run();
            return null;
        });
        // Still three: the second sync added no duplicates.
        assertEquals(3, (int) onBackground(() -> repository.entryDao().findByFeedId(feed.id).size()));

        // Unticking removes the feed and its entries.
        row.itemView.findViewById(R.id.checkbox).performClick();
        // Deleting is asynchronous too, so the entries are checked only after the feed is gone.
        waitFor(() -> onBackground(() -> repository.feedDao().findByType(RSSFeed.TYPE_YOUTUBE_FEED)).isEmpty() ? true : null);
        assertTrue(onBackground(() -> repository.entryDao().findByFeedId(feed.id)).isEmpty());

        // Twitter: a followed account whose tweet has no media (the API leaves out its media
        // entities) comes in with the sync, and Main's news page shows it with no "Add a feed" line.
        TwitterManager.getInstance().getAccountManager().setActiveAccount(new TwitterAccount(TwitterSignInActivity.TEST_SCREEN_NAME));
        final RSSFeed twitter = new RSSFeed();
        // For a Twitter feed, url holds the account's screen name.
        twitter.url = "citynews";
        twitter.type = RSSFeed.TYPE_TWITTER_FEED;
        onBackground(() -> {
            repository.feedDao().insert(twitter);
            new FeedSyncTask(application, true).run();
            return null;
        });
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        final NewsFeedAdapter news = (NewsFeedAdapter) ((RecyclerView) main.findViewById(R.id.news_feed)).getAdapter();
        // A count above one means at least one entry row has arrived after the header.
        waitFor(() -> news.getItemCount() > 1 ? true : null);
        assertEquals("Road works on the bridge this week.", news.getItem(1).title);
        assertEquals(2, news.getItemCount()); // the header and the tweet, no status line
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until [condition] gives a value, for at most 10 seconds. */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // The deadline is checked only after a poll, so the condition runs at least once. A
        // condition that throws ends the wait at once.
        final long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            final T value = condition.call();
            if (value != null) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Room refuses queries on the main thread, which is the test's thread under Robolectric. */
    private <T> T onBackground(Callable<T> work) throws Exception {
        // get() blocks until the task ends and wraps any failure in an ExecutionException.
        return background.submit(work).get();
    }
}
