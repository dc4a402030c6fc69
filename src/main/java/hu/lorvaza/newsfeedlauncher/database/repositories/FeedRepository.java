/*
 * Wraps one Room database of feeds and entries, opened through the application context, and hands
 * out its DAOs. getFeeds shares a single LiveData, created on the first call.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;

import hu.lorvaza.newsfeedlauncher.persistence.dao.EntryDao;
import hu.lorvaza.newsfeedlauncher.persistence.dao.FeedDao;

import java.util.List;

/**
 * The app's access to the feeds and their entries (RSSDatabase).
 */
public class FeedRepository {
    private final RSSDatabase database;
    private LiveData<List<RSSFeed>> feeds;

    public FeedRepository(final Context context) {
        this(Room.databaseBuilder(context.getApplicationContext(), RSSDatabase.class, "rss_feeds.db").build());
    }

    /**
     * Takes an existing database instead of building one.
     */
    FeedRepository(final RSSDatabase database) {
        this.database = database;
    }

    public FeedDao feedDao() {
        return database.feedDao();
    }

    /** The feeds, one LiveData for every caller, so its last value can be read. */
    public synchronized LiveData<List<RSSFeed>> getFeeds() {
        // Synchronized, so two first calls cannot create two LiveData objects.
        if (feeds == null) feeds = database.feedDao().getFeeds();
        return feeds;
    }

    public EntryDao entryDao() {
        return database.entryDao();
    }
}
