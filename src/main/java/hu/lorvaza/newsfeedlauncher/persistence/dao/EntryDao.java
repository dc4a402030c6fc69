/*
 * Declares the queries on feed entries; EntryDaoImpl carries them out. The listing reads treat a
 * NULL DISMISSED like 0, so an entry that was never hidden still appears. They order by POST_DATE
 * as text, so newest first holds only while dates keep a fixed-width, year-first form like the one
 * deleteOlderThan takes.
 */
package hu.lorvaza.newsfeedlauncher.persistence.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry;

import java.util.List;

/**
 * Feed entries in RSS_FEED_ENTRY.
 */
@Dao
public interface EntryDao {
    /**
     * Returns the row id of the inserted row.
     */
    @Insert
    long insert(RSSFeedEntry entry);

    /**
     * Finds the row by the entry's id and rewrites every column from the entry; if no such row
     * exists, nothing changes.
     */
    @Update
    void update(RSSFeedEntry entry);

    @Delete
    void delete(RSSFeedEntry entry);

    /**
     * The entries not hidden by the user, newest first.
     */
    @Query("SELECT * FROM RSS_FEED_ENTRY WHERE DISMISSED IS NULL OR DISMISSED = 0 ORDER BY POST_DATE DESC")
    List<RSSFeedEntry> getEntries();

    /**
     * The entries not hidden by the user, newest first, of one feed (every feed for feedId -1,
     * DrawerItem.ALL_FEEDS) and, with picsOnly, only those with a picture.
     */
    @Query("SELECT * FROM RSS_FEED_ENTRY WHERE (DISMISSED IS NULL OR DISMISSED = 0) AND (:feedId = -1 OR FEED_ID = :feedId) AND (:picsOnly = 0 OR IFNULL(PICTURE, '') != '') ORDER BY POST_DATE DESC")
    List<RSSFeedEntry> getEntries(long feedId, boolean picsOnly);

    /**
     * Unlike getEntries, this keeps dismissed entries and sets no order.
     */
    @Query("SELECT * FROM RSS_FEED_ENTRY WHERE FEED_ID = :feedId")
    List<RSSFeedEntry> findByFeedId(long feedId);

    /**
     * Flips the entry's hidden flag, so calling it again with the same id undoes the hide.
     */
    @Query("UPDATE RSS_FEED_ENTRY SET DISMISSED = NOT IFNULL(DISMISSED, 0) WHERE ID = :id")
    void updateHidden(long id);

    /**
     * Deletes the entries posted before postDate ("yyyy-MM-dd HH:mm:ss", UTC).
     */
    @Query("DELETE FROM RSS_FEED_ENTRY WHERE POST_DATE < :postDate")
    void deleteOlderThan(String postDate);

    /**
     * The number of entries.
     */
    @Query("SELECT COUNT(*) FROM RSS_FEED_ENTRY")
    LiveData<Long> getCountLiveData();
}
