package hu.lorvaza.newsfeedlauncher.database.repositories;

import android.content.Context;

import androidx.room.Room;

import hu.lorvaza.newsfeedlauncher.persistence.dao.EntryDao;
import hu.lorvaza.newsfeedlauncher.persistence.dao.FeedDao;

/**
 * The app's access to the feeds and their entries (RSSDatabase).
 */
public class FeedRepository {
    private final RSSDatabase database;

    public FeedRepository(final Context context) {
        this(Room.databaseBuilder(context.getApplicationContext(), RSSDatabase.class, "rss_feeds.db").build());
    }

    FeedRepository(final RSSDatabase database) {
        this.database = database;
    }

    public FeedDao feedDao() {
        return database.feedDao();
    }

    public EntryDao entryDao() {
        return database.entryDao();
    }
}
