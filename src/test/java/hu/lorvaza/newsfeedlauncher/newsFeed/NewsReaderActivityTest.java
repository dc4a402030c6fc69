/*
 * Drives NewsReaderActivity against a MockWebServer on the loopback address. The first test queues
 * one HTML page and opens the reader on an entry pointing there. It runs the main looper until the
 * extracted text appears, then checks the share chooser. The second test swaps in a dispatcher
 * serving a feed, a small PNG and the article page, then syncs the feed so the page's og:image
 * becomes the entry's picture. It opens the reader on that entry, then bookmarks it from a reader
 * started by Main and checks that reopening carries the bookmark. Every intent first goes through
 * a Parcel.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.TestApps;
import hu.lorvaza.newsfeedlauncher.TestViewModels;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry;
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository;
import hu.lorvaza.newsfeedlauncher.models.NewsEntry;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The reader opened on a feed entry whose article page is served from 127.0.0.1: it fetches the
 * page, shows the text Parser extracts (not the menu, sidebar or footer) under the entry's title,
 * and share offers the link through a chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsReaderActivityTest {
    /**
     * The story div holds the heading and two long paragraphs, while the nav, sidebar and footer
     * hold text the extractor has to leave out. The second test rewrites the og:image address to
     * point at this server.
     */
    private static final String PAGE = "<html><head><title>Site</title>"
            + "<meta property=\"og:image\" content=\"http://127.0.0.1/lead.jpg\"></head><body>"
            + "<nav><a href=\"/\">Home</a> <a href=\"/world\">World news section</a></nav>"
            + "<div class=\"sidebar\"><p>Subscribe to our newsletter, today, for free, now and ever.</p></div>"
            + "<div id=\"story\">"
            + "<h3>The river rose overnight</h3>"
            + "<p>The river rose by two metres overnight, flooding the lower town, the harbour and the old mill.</p>"
            + "<p>Residents were woken at three in the morning, and most of them left before the water reached the square.</p>"
            + "</div>"
            + "<footer><p>Copyright, all rights reserved, contact us, privacy policy, terms of use.</p></footer>"
            + "</body></html>";

    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        // A single queued response: the first request gets the page whatever its path, and
        // takeRequest later checks which path was asked for.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(PAGE));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void showsExtractedArticleAndSharesIt() throws Exception {
        final RSSFeedEntry entry = new RSSFeedEntry();
        entry.id = 7L;
        entry.title = "Flood in the lower town";
        entry.url = server.url("/news/flood.html").toString();
        entry.post_date = "2023-01-02 10:00:00";
        entry.type = RSSFeedEntry.TYPE_FEED_ENTRY;
        entry.bookmark = false;

        // The intent is sent through parcelled, so the activity gets an entry rebuilt from a
        // Parcel rather than this object.
        final Intent intent = parcelled(NewsReaderActivity.Companion.createIntent(
                RuntimeEnvironment.getApplication(), entry, true, false));

        // try-with-resources closes the controller when the block ends.
        try (ActivityController<NewsReaderActivity> controller =
                     Robolectric.buildActivity(NewsReaderActivity.class, intent).setup()) {
            final NewsReaderActivity activity = controller.get();
            final TextView body = activity.findViewById(R.id.webView);

            // The page is fetched and parsed off the main thread; the loopers run until it shows.
            final long deadline = System.currentTimeMillis() + 20_000;
            while (!body.getText().toString().contains("Residents were woken")
                    && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives the background fetch time to post its result before the looper
                // is idled again.
                Thread.sleep(20);
            }

            // takeRequest blocks until a request has arrived, so it also proves the page was
            // fetched.
            final RecordedRequest request = server.takeRequest();
            assertEquals("/news/flood.html", request.getPath());

            final String text = body.getText().toString();
            // Passing the text as the message prints what the view held if a check fails.
            assertTrue(text, text.contains("The river rose overnight"));
            assertTrue(text, text.contains("flooding the lower town"));
            assertTrue(text, text.contains("Residents were woken at three"));
            assertFalse(text, text.contains("World news section"));
            assertFalse(text, text.contains("newsletter"));
            assertFalse(text, text.contains("Copyright"));
            // The title view shows the entry's title, not the page's own title tag.
            assertEquals("Flood in the lower town",
                    ((TextView) activity.findViewById(R.id.textView)).getText().toString());

            activity.findViewById(R.id.menuItemShare).performClick();
            // Robolectric records started intents instead of launching them. Here the share click
            // has started a chooser that wraps a SEND intent.
            final Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(Intent.ACTION_CHOOSER, started.getAction());
            final Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(entry.url, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("Flood in the lower town", send.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    /**
     * A feed item without a picture: the sync takes its article's og:image as the entry's picture
     * and keeps it in the thumbnail storage, and the reader opened on it shows it as the thumbnail;
     * bookmarked in the reader, it reopens bookmarked from Main's news page.
     */
    @Test
    public void showsTheLeadImageOfAnItemWithoutPicture() throws Exception {
        // An 8 by 8 bitmap compressed as PNG gives real image bytes for the thumbnail download.
        // The quality argument has no effect for PNG.
        final Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final String lead = server.url("/lead.png").toString();
        // Setting a dispatcher replaces the queue from startServer, so the response enqueued there
        // is not used in this test.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/feed.xml":
                        // The feed item has no picture of its own, so the page's og:image is the
                        // only image available.
                        return new MockResponse().setBody("<rss version=\"2.0\"><channel><title>Local</title><item>"
                                + "<title>Flood in the lower town</title><link>" + server.url("/news/flood.html")
                                + "</link><pubDate>Mon, 02 Jan 2023 10:00:00 GMT</pubDate></item></channel></rss>");
                    case "/lead.png":
                        return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
                    default:
                        // Every other path, the article included, gets the page with its og:image
                        // pointing at this server's PNG.
                        return new MockResponse().setBody(PAGE.replace("http://127.0.0.1/lead.jpg", lead));
                }
            }
        });
        final NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        final FeedRepository repository = application.getFeedRepository();
        // A local executor because Room refuses main-thread queries. It is shut down in the
        // finally block even if the sync fails.
        final ExecutorService background = Executors.newSingleThreadExecutor();
        final RSSFeedEntry entry;
        try {
            entry = background.submit(() -> {
                final RSSFeed feed = new RSSFeed();
                feed.url = server.url("/feed.xml").toString();
                feed.type = RSSFeed.TYPE_RSS_FEED;
                feed.enabled = true;
                repository.feedDao().insert(feed);
                new FeedSyncTask(application, true).sync(repository, application.getHttpClient());
                // The only feed has one item, so the first stored entry is that item.
                return repository.entryDao().getEntries().get(0);
            }).get();
        } finally {
            background.shutdown();
        }
        // The sync stored the og:image address as the entry's picture.
        assertEquals(lead, entry.picture);

        try (ActivityController<NewsReaderActivity> controller = Robolectric.buildActivity(NewsReaderActivity.class,
                parcelled(NewsReaderActivity.Companion.createIntent(application, entry, true, false))).setup()) {
            final ImageView thumbnail = controller.get().findViewById(R.id.imageView);
            // A visible thumbnail shows that the reader found the stored picture.
            assertEquals(View.VISIBLE, thumbnail.getVisibility());
        }

        // Opened from Main's news page with the reader on and bookmarked there, it reopens bookmarked.
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("is_readibility_enabled", true).commit();
        TestViewModels.resetFactory();
        final ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        ((ViewPager) home.get().findViewById(R.id.pager)).setCurrentItem(0, false);
        final RecyclerView news = home.get().findViewById(R.id.news_feed);
        // Position 1 is the first entry, because position 0 is the header row.
        TestApps.waitFor(() -> news.findViewHolderForAdapterPosition(1) != null);
        news.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the card's release animation, then the click
        try (ActivityController<NewsReaderActivity> reader = Robolectric.buildActivity(NewsReaderActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup()) {
            reader.get().findViewById(R.id.menuItemBookmark).performClick();
            // The bookmark reaches Main's adapter asynchronously, so the wait polls the adapter
            // until it does.
            TestApps.waitFor(() -> ((NewsFeedAdapter) news.getAdapter()).getItem(1).isBookmarked());
        }
        // Pausing and resuming Main takes it through the same steps it would go through when
        // returning from the reader.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the changed row is bound again
        news.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the card's release animation, then the click
        // The reopened row's intent carries the entry as a NewsEntry under the PARAM_E extra.
        final NewsEntry reopened = shadowOf(home.get()).getNextStartedActivity().getParcelableExtra("PARAM_E");
        assertTrue(reopened.isBookmarked());
    }

    /** The intent as another process would hand it over: the entry travels as a Parcelable. */
    private static Intent parcelled(Intent intent) {
        // Writes the intent and reads it back from position 0, the same round trip as between
        // processes. The finally block recycles the Parcel whatever happens.
        final Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            final Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Sets the class loader the copy's extras will use when they are unparcelled to
            // rebuild the RSSFeedEntry.
            copy.setExtrasClassLoader(RSSFeedEntry.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }
}
