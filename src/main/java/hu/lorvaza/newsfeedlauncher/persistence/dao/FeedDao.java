/*
 * Declares the feed queries that FeedDaoImpl carries out. delete is the only method with a body.
 * Because FeedDaoImpl wraps it in an outer transaction, deleteEntries and deleteFeed commit or
 * roll back together. getFeeds and getSizeLiveData are the live reads, while findByType and getAll
 * read once on the caller's thread.
 */
package hu.lorvaza.newsfeedlauncher.persistence.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;

import java.util.List;

/**
 * Feeds in RSS_FEED. Deleting a feed also deletes its entries, since the table has no foreign key.
 */
@Dao
public abstract class FeedDao {
    /**
     * Returns the row id of the inserted row.
     */
    @Insert
    public abstract long insert(RSSFeed feed);

    @Update
    public abstract void update(RSSFeed feed);

    @Delete
    public abstract void deleteFeed(RSSFeed feed);

    /**
     * Used by delete; called on its own, it removes a feed's entries but keeps the feed.
     */
    @Query("DELETE FROM RSS_FEED_ENTRY WHERE FEED_ID = :feedId")
    public abstract void deleteEntries(long feedId);

    /**
     * Deletes the feed's entries and then the feed, in one transaction.
     */
    @Transaction
    public void delete(RSSFeed feed) {
        // A feed without an id cannot be matched by FEED_ID, so only deleteFeed runs. It binds a
        // NULL ID, which matches no row.
        if (feed.id != null) {
            deleteEntries(feed.id);
        }
        deleteFeed(feed);
    }

    /**
     * Unordered; the LiveData recomputes after every change to RSS_FEED.
     */
    @Query("SELECT * FROM RSS_FEED")
    public abstract LiveData<List<RSSFeed>> getFeeds();

    /**
     * An exact match on TYPE; rows whose TYPE is NULL never match.
     */
    @Query("SELECT * FROM RSS_FEED WHERE TYPE = :type")
    public abstract List<RSSFeed> findByType(int type);

    /**
     * The number of feeds.
     */
    @Query("SELECT COUNT(*) FROM RSS_FEED")
    public abstract LiveData<Long> getSizeLiveData();

    // backup
    /**
     * Every feed, read at once (the backup writes them all).
     */
    @Query("SELECT * FROM RSS_FEED")
    public abstract List<RSSFeed> getAll();
}
