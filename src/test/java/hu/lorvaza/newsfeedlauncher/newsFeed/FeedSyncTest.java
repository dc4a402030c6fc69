/*
 * Tests FeedParser on fixed RSS 2.0 and Atom strings, then tests FeedSyncTask against a local
 * MockWebServer. The server's dispatcher serves one RSS feed, one Atom feed, and an HTML page for
 * every other path. The RSS body is a format template, and the rssHasExtraItem flag decides
 * whether a third item is spliced in, so the server's answer can change between syncs. Room work
 * runs on a single-thread executor while the test thread drives the Robolectric main looper. The
 * stored entries are finally read back through Main's news adapter.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.TestApps;
import hu.lorvaza.newsfeedlauncher.TestViewModels;
import hu.lorvaza.newsfeedlauncher.database.dataSource.SyncState;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry;
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feed parsing (RSS 2.0 and Atom from strings) and the sync's duplicate handling, with two
 * feeds and one page that is not a feed served from 127.0.0.1; Main's news page with "pictures
 * only" and after a sync with one day of history.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedSyncTest {
    /**
     * The trailing %s is filled by String.format with nothing or with RSS_EXTRA_ITEM. The first
     * item has a guid and an image inside its description. The second has no guid and an enclosure
     * image, so both ways of finding an identifier and a picture are covered.
     */
    private static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
            + "<title>Local RSS</title><link>http://127.0.0.1/</link>"
            + "<item><title>First story</title><link>http://127.0.0.1/1</link><guid>rss-1</guid>"
            + "<pubDate>Mon, 02 Jan 2023 10:00:00 +0100</pubDate>"
            + "<description><![CDATA[<p>Summary <img src=\"http://127.0.0.1/1.png\"/></p>]]></description></item>"
            + "<item><title>Second story</title><link>http://127.0.0.1/2</link>"
            + "<pubDate>Tue, 03 Jan 2023 08:30:00 GMT</pubDate>"
            + "<enclosure url=\"http://127.0.0.1/2.jpg\" type=\"image/jpeg\" length=\"1\"/></item>"
            + "%s</channel></rss>";
    private static final String RSS_EXTRA_ITEM =
            "<item><title>Third story</title><link>http://127.0.0.1/3</link><guid>rss-3</guid>"
            + "<pubDate>Wed, 04 Jan 2023 12:00:00 GMT</pubDate></item>";
    /**
     * The first entry has a published time with a +02:00 offset and a media thumbnail. The second
     * has only an updated time, a link without rel and HTML-escaped content.
     */
    private static final String ATOM = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
            + "<title>Local Atom</title><id>urn:feed</id><updated>2023-01-05T00:00:00Z</updated>"
            + "<entry><title>Atom one</title><id>urn:a1</id><link rel=\"alternate\" href=\"http://127.0.0.1/a1\"/>"
            + "<published>2023-01-05T09:15:00+02:00</published><summary>Short</summary>"
            + "<media:thumbnail url=\"http://127.0.0.1/a1.png\"/></entry>"
            + "<entry><title>Atom two</title><id>urn:a2</id><link href=\"http://127.0.0.1/a2\"/>"
            + "<updated>2023-01-06T10:00:00Z</updated><content type=\"html\">&lt;b&gt;Body&lt;/b&gt;</content></entry>"
            + "</feed>";

    private MockWebServer server;
    /**
     * Volatile because the dispatcher reads it on the server's own threads while the test thread
     * sets it.
     */
    private volatile boolean rssHasExtraItem;
    /**
     * A single thread runs database work strictly in submission order. It is shut down after each
     * test.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/rss.xml":
                        // Evaluated on every request, so setting the flag changes the answer for
                        // the very next sync.
                        return new MockResponse().setBody(String.format(RSS, rssHasExtraItem ? RSS_EXTRA_ITEM : ""));
                    case "/atom.xml":
                        return new MockResponse().setBody(ATOM);
                    default:
                        // Every other path, including the third feed's page, gets plain HTML. The
                        // sync must get no entries from it.
                        return new MockResponse().setBody("<html><body>Not a feed</body></html>");
                }
            }
        });
        // Port 0 lets the system choose a free port, which server.url() then uses when building
        // addresses.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // shutdownNow also interrupts a task still waiting, so the executor thread does not
        // outlive the test.
        background.shutdownNow();
    }

    @Test
    public void parsesRssAndAtom() throws Exception {
        final FeedParser.ParsedFeed rss = FeedParser.parse(String.format(RSS, ""));
        assertEquals("Local RSS", rss.getTitle());
        assertEquals(2, rss.getEntries().size());
        final RSSFeedEntry first = rss.getEntries().get(0);
        assertEquals("First story", first.title);
        assertEquals("http://127.0.0.1/1", first.url);
        assertEquals("rss-1", first.identifier);
        // The pubDate time of 10:00 at +0100 is stored as 09:00. This shows that post_date is kept
        // in UTC as yyyy-MM-dd HH:mm:ss text.
        assertEquals("2023-01-02 09:00:00", first.post_date);
        assertEquals("http://127.0.0.1/1.png", first.picture);
        // Only the description's text is kept, trimmed. The paragraph tags and the image are
        // removed.
        assertEquals("Summary", first.summary);
        assertEquals(Integer.valueOf(RSSFeedEntry.TYPE_FEED_ENTRY), first.type);
        final RSSFeedEntry second = rss.getEntries().get(1);
        // This item has no guid, so its link is used as the identifier.
        assertEquals("http://127.0.0.1/2", second.identifier);
        assertEquals("2023-01-03 08:30:00", second.post_date);
        assertEquals("http://127.0.0.1/2.jpg", second.picture);

        final FeedParser.ParsedFeed atom = FeedParser.parse(ATOM);
        assertEquals("Local Atom", atom.getTitle());
        assertEquals(2, atom.getEntries().size());
        final RSSFeedEntry a1 = atom.getEntries().get(0);
        assertEquals("urn:a1", a1.identifier);
        assertEquals("http://127.0.0.1/a1", a1.url);
        // 09:15 at +02:00 becomes 07:15 in UTC.
        assertEquals("2023-01-05 07:15:00", a1.post_date);
        assertEquals("http://127.0.0.1/a1.png", a1.picture);
        final RSSFeedEntry a2 = atom.getEntries().get(1);
        assertEquals("http://127.0.0.1/a2", a2.url);
        assertEquals("2023-01-06 10:00:00", a2.post_date);
        // The escaped content is unescaped once, which gives real HTML markup.
        assertEquals("<b>Body</b>", a2.content);
    }

    @Test
    public void syncStoresOnlyNewEntries() throws Exception {
        final NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        final FeedRepository repository = application.getFeedRepository();
        // Inserts three enabled feeds: RSS, Atom and the page that is not a feed. The ids come
        // back in that order for the checks below.
        final List<Long> feedIds = onBackground(() -> {
            final List<Long> ids = new ArrayList<>();
            for (String path : new String[]{"/rss.xml", "/atom.xml", "/page.html"}) {
                final RSSFeed feed = new RSSFeed();
                feed.title = path;
                feed.url = server.url(path).toString();
                feed.type = RSSFeed.TYPE_RSS_FEED;
                feed.enabled = true;
                ids.add(repository.feedDao().insert(feed));
            }
            return ids;
        });

        final SyncState state = sync(application, repository);
        // The sync reports SCHEDULED even though the third URL serves no feed.
        assertEquals(SyncState.SCHEDULED, state.getType());
        assertEquals(2, entriesOf(repository, feedIds.get(0)));
        assertEquals(2, entriesOf(repository, feedIds.get(1)));
        assertEquals(0, entriesOf(repository, feedIds.get(2)));

        // The same feeds again: nothing new is stored.
        sync(application, repository);
        assertEquals(2, entriesOf(repository, feedIds.get(0)));
        assertEquals(2, entriesOf(repository, feedIds.get(1)));

        // One new item: only it is added, and every feed was fetched.
        rssHasExtraItem = true;
        // Only the spliced-in item is new, so exactly one row is added and the Atom count stays at
        // 2.
        sync(application, repository);
        assertEquals(3, entriesOf(repository, feedIds.get(0)));
        assertEquals(2, entriesOf(repository, feedIds.get(1)));
        // Both counters cover all three feeds, the HTML page included. 3 of 3 shows the sync
        // reached every feed even though one gave no entries.
        assertEquals(3, FeedSyncTask.getSyncTotal());
        assertEquals(3, FeedSyncTask.getSyncedCount());

        // Newest first in the list the news page shows.
        final List<RSSFeedEntry> shown = onBackground(() -> repository.entryDao().getEntries());
        // Three RSS rows plus two Atom rows. The HTML page added none.
        assertEquals(5, shown.size());
        assertEquals("Atom two", shown.get(0).title);
        assertNotNull(shown.get(0).id);
        // Because of the fixed yyyy-MM-dd HH:mm:ss format, post_date strings compare in time
        // order, so the last row shown is no newer than the one before it.
        assertTrue(shown.get(4).post_date.compareTo(shown.get(3).post_date) <= 0);

        // Main's news page: "pictures only" leaves out the two items without a picture.
        TestViewModels.resetFactory();
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        final NewsFeedAdapter news = (NewsFeedAdapter) ((RecyclerView) main.findViewById(R.id.news_feed)).getAdapter();
        // The adapter holds one header row plus one row per entry, hence 1 + 5.
        TestApps.waitFor(() -> news.getItemCount() == 1 + 5);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // commit writes synchronously. The adapter is expected to react to the changed preference
        // without any further call.
        preferences.edit().putBoolean("show_news_with_pics_only", true).commit();
        TestApps.waitFor(() -> news.getItemCount() != 1 + 5);
        // Three of the five have a picture: both original RSS items and the first Atom entry. The
        // third RSS item and the second Atom entry have none.
        assertEquals(1 + 3, news.getItemCount());

        // With one day of history, a sync keeps only the news of the last day.
        final RSSFeedEntry fresh = new RSSFeedEntry();
        fresh.title = "Fresh story";
        fresh.picture = "http://127.0.0.1/fresh.png";
        fresh.feed_id = feedIds.get(0);
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // One hour before now, in UTC and in the same text format as parsed entries. It falls
        // inside one day of history, while every parsed entry is far older.
        fresh.post_date = format.format(new Date(System.currentTimeMillis() - 3_600_000L));
        preferences.edit().putString("sync_history", "1").commit();
        onBackground(() -> {
            repository.entryDao().insert(fresh);
            // This calls run(), not sync(). Afterwards only the fresh entry is shown, and since it
            // has a picture it passes the still-active pictures-only filter, giving a header plus
            // one row.
            new FeedSyncTask(application, true).run();
            return null;
        });
        TestApps.waitFor(() -> news.getItemCount() == 2);
        assertEquals("Fresh story", news.getItem(1).title);
    }

    private SyncState sync(NewsFeedApplication application, FeedRepository repository) throws Exception {
        // Calls sync directly and returns its state. It runs on the executor because it reads and
        // writes Room.
        return onBackground(() -> new FeedSyncTask(application, true).sync(repository, application.getHttpClient()));
    }

    private int entriesOf(FeedRepository repository, long feedId) throws Exception {
        return onBackground(() -> repository.entryDao().findByFeedId(feedId).size());
    }

    /** Room refuses queries on the main thread, which is the test's thread under Robolectric. */
    private <T> T onBackground(Callable<T> work) throws Exception {
        // get() blocks the test thread until the task ends and rethrows any failure wrapped in an
        // ExecutionException.
        return background.submit(work).get();
    }
}
