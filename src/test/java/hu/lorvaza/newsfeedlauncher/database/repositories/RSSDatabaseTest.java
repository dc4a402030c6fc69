/*
 * Exercises the Room feed database in memory. A fresh database is built before each test and
 * closed after it, and its DAOs are taken from a FeedRepository. The test inserts an enabled RSS
 * feed and a disabled YouTube feed, gives the first two entries and the second one, then checks
 * what each query returns after hiding and after deleting a feed. The helper entry fills every
 * field an entry starts with, the two titles methods turn arguments or entries into comparable
 * lists, and observedValue reads a LiveData once.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry;
import hu.lorvaza.newsfeedlauncher.persistence.dao.EntryDao;
import hu.lorvaza.newsfeedlauncher.persistence.dao.FeedDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the RSS database in memory through RSSDatabase (its generated RSSDatabase_Impl) and checks
 * a feed with its entries: insert, query, hide/unhide, counts and the cascading delete.
 */
@RunWith(RobolectricTestRunner.class)
public class RSSDatabaseTest {
    private RSSDatabase database;
    private FeedDao feedDao;
    private EntryDao entryDao;

    @Before
    public void openDatabase() {
        // allowMainThreadQueries lets the DAOs run on the test thread, and the direct query
        // executor makes LiveData queries run inline instead of on a background pool.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RSSDatabase.class)
                .allowMainThreadQueries()
                .setQueryExecutor(Runnable::run)
                .build();
        final FeedRepository repository = new FeedRepository(database);
        feedDao = repository.feedDao();
        entryDao = repository.entryDao();
    }

    @After
    public void closeDatabase() {
        database.close();
    }

    @Test
    public void feedAndEntriesRoundTrip() {
        final RSSFeed feed = new RSSFeed();
        feed.title = "Example news";
        feed.url = "http://127.0.0.1/feed.xml";
        feed.favicon_url = "http://127.0.0.1/favicon.ico";
        feed.type = RSSFeed.TYPE_RSS_FEED;
        feed.enabled = true;
        // insert returns the new row id, which is stored back on the feed so equality checks and
        // the entries' feed_id use it.
        feed.setId(feedDao.insert(feed));

        final RSSFeed other = new RSSFeed();
        other.title = "A channel";
        other.url = "UC123";
        other.type = RSSFeed.TYPE_YOUTUBE_FEED;
        other.enabled = false;
        other.setId(feedDao.insert(other));

        final List<RSSFeed> rssFeeds = feedDao.findByType(RSSFeed.TYPE_RSS_FEED);
        assertEquals(1, rssFeeds.size());
        // Only the enabled RSS feed has this type, and assertEquals compares through RSSFeed's
        // equals, so the row read back must match the inserted object.
        assertEquals(feed, rssFeeds.get(0));

        // Only Older gets an update time, so reading it back checks how the Date is stored; Newer
        // and Video leave it null.
        final Date updated = new Date(1_600_000_000_000L);
        final RSSFeedEntry older = entry(feed, "Older", "2020-01-01 10:00:00", updated);
        final RSSFeedEntry newer = entry(feed, "Newer", "2020-01-02 10:00:00", null);
        // Entry ids also come back from insert; updateHidden below takes one of them.
        older.id = entryDao.insert(older);
        newer.id = entryDao.insert(newer);
        final RSSFeedEntry otherEntry = entry(other, "Video", "2020-01-03 10:00:00", null);
        otherEntry.id = entryDao.insert(otherEntry);

        final List<RSSFeedEntry> feedEntries = entryDao.findByFeedId(feed.id);
        assertEquals(2, feedEntries.size());
        // The order of findByFeedId is not relied on: the Older entry is picked by its id.
        final RSSFeedEntry read = feedEntries.get(0).id.equals(older.id) ? feedEntries.get(0) : feedEntries.get(1);
        assertEquals("Older", read.title);
        assertEquals(feed.id, read.feed_id);
        assertEquals(updated, read.date_updated);
        assertEquals(Integer.valueOf(RSSFeedEntry.TYPE_FEED_ENTRY), read.type);
        // bookmark was set to false and reads back as FALSE, while dismissed was never set and
        // stays null.
        assertEquals(Boolean.FALSE, read.bookmark);
        assertNull(read.dismissed);

        // getEntries spans both feeds, latest post date first: Video, Newer, Older.
        assertEquals(titles("Video", "Newer", "Older"), titles(entryDao.getEntries()));
        // Calling updateHidden twice on the same id hides Newer and then shows it again, so it
        // toggles rather than sets.
        entryDao.updateHidden(newer.id);
        assertEquals(titles("Video", "Older"), titles(entryDao.getEntries()));
        entryDao.updateHidden(newer.id);
        assertEquals(titles("Video", "Newer", "Older"), titles(entryDao.getEntries()));

        // Three entries and two feeds, with the disabled feed and its entry both counted.
        assertEquals(Long.valueOf(3), observedValue(entryDao.getCountLiveData()));
        assertEquals(Long.valueOf(2), observedValue(feedDao.getSizeLiveData()));

        // Deleting the RSS feed also removes its two entries and leaves the other feed's single
        // entry, so both counts drop to 1.
        feedDao.delete(feed);

        assertTrue(feedDao.findByType(RSSFeed.TYPE_RSS_FEED).isEmpty());
        assertTrue(entryDao.findByFeedId(feed.id).isEmpty());
        assertEquals(1, entryDao.findByFeedId(other.id).size());
        assertEquals(Long.valueOf(1), observedValue(entryDao.getCountLiveData()));
        assertEquals(Long.valueOf(1), observedValue(feedDao.getSizeLiveData()));
    }

    private static RSSFeedEntry entry(final RSSFeed feed, final String title, final String postDate, final Date updated) {
        final RSSFeedEntry entry = new RSSFeedEntry();
        entry.feed_id = feed.id;
        entry.title = title;
        // The url is built from the title, so each entry gets a distinct one.
        entry.url = "http://127.0.0.1/" + title;
        entry.post_date = postDate;
        entry.date_updated = updated;
        entry.type = RSSFeedEntry.TYPE_FEED_ENTRY;
        entry.bookmark = false;
        return entry;
    }

    private static List<String> titles(final String... titles) {
        final List<String> list = new ArrayList<>();
        for (String title : titles) {
            list.add(title);
        }
        return list;
    }

    private static List<String> titles(final List<RSSFeedEntry> entries) {
        final List<String> list = new ArrayList<>();
        for (RSSFeedEntry entry : entries) {
            list.add(entry.title);
        }
        return list;
    }

    /**
     * Registers an observer, idles the main looper so the value is delivered, and returns the last
     * value seen, or null if none arrived; the one-element array lets the lambda write the result.
     */
    private static Long observedValue(final LiveData<Long> liveData) {
        final Long[] value = new Long[1];
        liveData.observeForever(v -> value[0] = v);
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}
