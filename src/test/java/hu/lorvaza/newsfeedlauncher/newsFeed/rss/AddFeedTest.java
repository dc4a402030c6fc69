/*
 * Drives FeedListAddToListActivity and FeedCheckTask against a MockWebServer bound to the loopback
 * address on a free port. Its dispatcher maps each path to one response: a two-item RSS body, a
 * relative redirect to it, a redirect to https, a redirect to another host name, a 403, an HTML
 * page, and 404 for anything else. The first test types an address without a scheme, waits for the
 * activity to finish, and checks the stored feed and its synced entries. The second checks the
 * screen after a page that is not a feed, and the third runs the task directly and records the
 * code for each case. The last posts a link to DeveloperLinkStub. Room queries go through one
 * background thread, and waitFor idles the main looper so results posted there are delivered.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository;
import hu.lorvaza.stubs.DeveloperLinkStub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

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
import org.robolectric.android.controller.ActivityController;

/**
 * Adding a feed on the add screen (FeedListAddToListActivity): the check against a feed served from
 * 127.0.0.1 stores and syncs it; the check's error codes; the "send to the developer" link posted to
 * its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFeedTest {
    /**
     * Two items with distinct guids, so a successful check parses two entries and the sync stores
     * two rows; the channel title is what the stored feed title is compared against.
     */
    private static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<rss version=\"2.0\"><channel><title>Local news</title><link>http://127.0.0.1/</link>"
            + "<item><title>One</title><link>http://127.0.0.1/1</link><guid>n-1</guid>"
            + "<pubDate>Mon, 02 Jan 2023 10:00:00 GMT</pubDate></item>"
            + "<item><title>Two</title><link>http://127.0.0.1/2</link><guid>n-2</guid>"
            + "<pubDate>Tue, 03 Jan 2023 10:00:00 GMT</pubDate></item>"
            + "</channel></rss>";

    private MockWebServer server;
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        // Answers by path rather than from a queue of responses, so one server serves any number
        // of requests in any order, including the follow-up requests after redirects.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/rss.xml":
                        return new MockResponse().setBody(RSS);
                    case "/moved":
                        // A relative Location: a client that follows it lands on /rss.xml of the
                        // same server, and the check still gives 0.
                        return new MockResponse().setResponseCode(301).setHeader("Location", "/rss.xml");
                    case "/to-https":
                        return new MockResponse().setResponseCode(301)
                                .setHeader("Location", "https://127.0.0.1:" + server.getPort() + "/rss.xml");
                    case "/to-other-host":
                        return new MockResponse().setResponseCode(302)
                                .setHeader("Location", "http://localhost:" + server.getPort() + "/rss.xml");
                    case "/private.xml":
                        return new MockResponse().setResponseCode(403);
                    case "/page.html":
                        return new MockResponse().setBody("<html><body>Not a feed</body></html>");
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        // Port 0 lets the system pick a free port; binding to the IP literal keeps the host in
        // url() matching the server.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // shutdownNow interrupts any query still running on the worker.
        background.shutdownNow();
    }

    @Test
    public void checkAndAddStoresAndSyncsTheFeed() throws Exception {
        final NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        final ActivityController<FeedListAddToListActivity> controller =
                Robolectric.buildActivity(FeedListAddToListActivity.class).setup();
        final FeedListAddToListActivity activity = controller.get();

        // No scheme: http:// is added before the check.
        final String address = "127.0.0.1:" + server.getPort() + "/moved";
        final TextInputLayout url = activity.findViewById(R.id.rss_url);
        url.getEditText().setText(address);
        activity.findViewById(R.id.check_and_add).performClick();

        // The activity finishes only after a successful check, so this is also the point at which
        // the result code is set.
        waitFor(activity::isFinishing);
        // The field itself is rewritten with the prefixed address.
        assertEquals("http://" + address, url.getEditText().getText().toString());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());

        final FeedRepository repository = application.getFeedRepository();
        final List<RSSFeed> feeds = onBackground(() -> repository.feedDao().findByType(RSSFeed.TYPE_RSS_FEED));
        assertEquals(1, feeds.size());
        final RSSFeed feed = feeds.get(0);
        assertEquals("Local news", feed.title);
        // The stored url is the address as typed plus the prefix, not the redirect target
        // /rss.xml.
        assertEquals("http://" + address, feed.url);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/favicon.ico", feed.favicon_url);

        // The new feed is synced at once: its two entries are stored under its id.
        waitFor(() -> entriesOf(repository, feed.id) == 2);
    }

    @Test
    public void notAFeedShowsTheFormatErrorAndTheDeveloperLink() throws Exception {
        final FeedListAddToListActivity activity =
                Robolectric.buildActivity(FeedListAddToListActivity.class).setup().get();
        final TextInputLayout url = activity.findViewById(R.id.rss_url);
        url.getEditText().setText(url("/page.html").toString());
        final Button check = activity.findViewById(R.id.check_and_add);
        check.performClick();
        // The button is disabled at once on click, before any reply from the server.
        assertFalse(check.isEnabled());

        // The button is enabled again once the check fails, so waiting on it means the result has
        // arrived.
        waitFor(check::isEnabled);
        // After the format error the send-to-developer link is shown, and the activity stays open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linkSendToTheDev).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void checkErrorCodes() throws Exception {
        // Both the direct feed and the feed reached through the relative redirect give 0.
        assertEquals(0, check(url("/rss.xml").toString()));
        assertEquals(0, check(url("/moved").toString()));
        // This page answers 200 but is not a feed and gives -3; the HTTP errors differ: 404 gives
        // -1 and 403 gives -2.
        assertEquals(-3, check(url("/page.html").toString()));
        assertEquals(-1, check(url("/missing.xml").toString()));
        assertEquals(-2, check(url("/private.xml").toString()));
        assertEquals(-6, check(url("/to-https")));
        assertEquals(-7, check(url("/to-other-host").toString()));
        // The name under .invalid never resolves, so the lookup fails and the check gives -8.
        assertEquals(-8, check("http://feeds.invalid/rss.xml"));
        final int closedPort;
        // Binding port 0 and closing the socket at once yields a port that was free a moment ago
        // and now has no listener, so the connection is refused and the check gives -4.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(-4, check("http://127.0.0.1:" + closedPort + "/rss.xml"));
    }

    @Test
    public void sendsTheLinkToTheDeveloper() throws Exception {
        final NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        // The stub is built with a string from the app's resources and started before the app is
        // pointed at it.
        final DeveloperLinkStub stub = new DeveloperLinkStub(application.getString(R.string.lorvaza_api_secret)).start();
        try {
            // commit() writes synchronously, so the activity built next reads the stub's url from
            // the default preferences.
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putString("lorvaza_api_url", stub.url()).commit();
            final FeedListAddToListActivity activity =
                    Robolectric.buildActivity(FeedListAddToListActivity.class).setup().get();
            // The link is sent without running the check first, so a page that is not a feed can
            // still be posted.
            final String link = url("/page.html").toString();
            ((TextInputLayout) activity.findViewById(R.id.rss_url)).getEditText().setText(link);
            final Button send = activity.findViewById(R.id.linkSendToTheDev);
            send.performClick();

            // Waits until the button text becomes the success string; at that point the button is
            // also disabled.
            waitFor(() -> application.getString(R.string.successfully_sent_to_the_developer).contentEquals(send.getText()));
            assertFalse(send.isEnabled());
            // The stub received exactly one link, the text typed into the field, unchanged.
            assertEquals(List.of(link), stub.receivedLinks());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the stub running for later
            // tests.
            stub.stop();
        }
    }

    /** The address on 127.0.0.1 (MockWebServer's own url() may name the host "localhost"). */
    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private int check(String url) throws Exception {
        final NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        final RSSFeed feed = new RSSFeed();
        feed.url = url;
        // Starts at 1, which none of the asserted codes equal, so a callback that never ran fails
        // every assertion.
        final AtomicInteger result = new AtomicInteger(1);
        final FeedCheckTask task = new FeedCheckTask(application, application.getFeedRepository(), feed, result::set);
        // result is read right after, so the test relies on run() having delivered its code
        // through the callback by the time it returns.
        onBackground(() -> {
            task.run();
            return null;
        });
        // The parsed title and the entries are checked only on success; for the RSS body they are
        // "Local news" and two items.
        if (result.get() == 0) {
            assertEquals("Local news", task.getFeedTitle());
            assertEquals(2, task.getEntries().size());
        }
        return result.get();
    }

    private int entriesOf(FeedRepository repository, long feedId) {
        try {
            // Wraps the checked exception in an AssertionError, because BooleanSupplier cannot
            // throw one.
            return onBackground(() -> repository.entryDao().findByFeedId(feedId).size());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows a 10-second deadline; each try idles the main looper and then sleeps 20 ms.
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Room refuses queries on the main thread, which is the test's thread under Robolectric. */
    private <T> T onBackground(Callable<T> work) throws Exception {
        // Blocks until the work ends and rethrows its failure wrapped in an ExecutionException.
        return background.submit(work).get();
    }
}
