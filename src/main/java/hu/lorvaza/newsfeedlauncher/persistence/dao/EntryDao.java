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
    @Insert
    long insert(RSSFeedEntry entry);

    @Update
    void update(RSSFeedEntry entry);

    @Delete
    void delete(RSSFeedEntry entry);

    /**
     * The entries not hidden by the user, newest first.
     */
    @Query("SELECT * FROM RSS_FEED_ENTRY WHERE DISMISSED IS NULL OR DISMISSED = 0 ORDER BY POST_DATE DESC")
    List<RSSFeedEntry> getEntries();

    @Query("SELECT * FROM RSS_FEED_ENTRY WHERE FEED_ID = :feedId")
    List<RSSFeedEntry> findByFeedId(long feedId);

    /**
     * Flips the entry's hidden flag, so calling it again with the same id undoes the hide.
     */
    @Query("UPDATE RSS_FEED_ENTRY SET DISMISSED = NOT IFNULL(DISMISSED, 0) WHERE ID = :id")
    void updateHidden(long id);

    /**
     * The number of entries.
     */
    @Query("SELECT COUNT(*) FROM RSS_FEED_ENTRY")
    LiveData<Long> getCountLiveData();
}
