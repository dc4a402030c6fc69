/*
 * Runs FeedDao's statements directly against the RoomDatabase, following the same scheme as
 * EntryDaoImpl. Insert, update and deleteFeed use entity adapters that bind the eight RSS_FEED
 * columns. deleteEntries uses a shared prepared statement on RSS_FEED_ENTRY, and delete wraps
 * FeedDao's two-step delete in one outer transaction. getFeeds and getSizeLiveData keep their
 * queries and recompute when RSS_FEED changes, while findByType and getAll map rows once and
 * return their queries to Room's pool. enabled is stored as 1 or 0.
 */
package hu.lorvaza.newsfeedlauncher.persistence.dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implementation of {@link FeedDao} in the style Room 2.0.0 generates; created by the database's
 * _Impl class.
 */
public final class FeedDaoImpl extends FeedDao {
    /**
     * Every statement runs on this database, and every transaction here is opened and ended on it.
     */
    private final RoomDatabase __db;

    /**
     * Binds the eight RSS_FEED columns into an INSERT OR ABORT, so an ID that already exists makes
     * the insert throw and roll back.
     */
    private final EntityInsertionAdapter __insertionAdapterOfRSSFeed;

    /**
     * Binds only the feed's ID, so entries are not touched here; FeedDao.delete removes them
     * first.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRSSFeed;

    /**
     * Binds nine parameters: the eight columns in insert order, then the ID again for the WHERE
     * clause.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfRSSFeed;

    /**
     * One compiled statement on RSS_FEED_ENTRY, lent out by acquire and handed back by release;
     * every acquire is paired with a release in finally.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteEntries;

    public FeedDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRSSFeed = new EntityInsertionAdapter<RSSFeed>(__db) {
            @Override
            public String createQuery() {
                // The column order fixes the bind indexes, from 1 for ID to 8 for
                // YOUTUBE_CHANNEL_UPLOADS. Any schema change must update the list and the indexes
                // together.
                return "INSERT OR ABORT INTO `RSS_FEED`(`ID`,`TITLE`,`URL`,`FAVICONURL`,`TYPE`,`STATISTIC`,`ENABLED`,`YOUTUBE_CHANNEL_UPLOADS`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RSSFeed value) {
                // Nullable wrapper fields bind NULL explicitly, because unboxing a null to call
                // bindLong would throw NullPointerException.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.url == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.url);
                }
                if (value.favicon_url == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.favicon_url);
                }
                if (value.type == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.type);
                }
                if (value.statistic == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.statistic);
                }
                final Integer _tmp;
                // true and false are written as 1 and 0, and null stays NULL.
                _tmp = value.enabled == null ? null : (value.enabled ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp);
                }
                if (value.youtube_channel_uploads == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.youtube_channel_uploads);
                }
            }
        };
        this.__deletionAdapterOfRSSFeed = new EntityDeletionOrUpdateAdapter<RSSFeed>(__db) {
            @Override
            public String createQuery() {
                // Only the key selects the row, so the feed's other fields may be out of date.
                return "DELETE FROM `RSS_FEED` WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RSSFeed value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        this.__updateAdapterOfRSSFeed = new EntityDeletionOrUpdateAdapter<RSSFeed>(__db) {
            @Override
            public String createQuery() {
                // ID is set to its own value, and the row is chosen by the trailing WHERE ID = ?,
                // parameter 9.
                return "UPDATE OR ABORT `RSS_FEED` SET `ID` = ?,`TITLE` = ?,`URL` = ?,`FAVICONURL` = ?,`TYPE` = ?,`STATISTIC` = ?,`ENABLED` = ?,`YOUTUBE_CHANNEL_UPLOADS` = ? WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RSSFeed value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.url == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.url);
                }
                if (value.favicon_url == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.favicon_url);
                }
                if (value.type == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.type);
                }
                if (value.statistic == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.statistic);
                }
                final Integer _tmp;
                _tmp = value.enabled == null ? null : (value.enabled ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp);
                }
                if (value.youtube_channel_uploads == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.youtube_channel_uploads);
                }
                // Parameter 9 is the WHERE key. A null id binds NULL, which matches no row, so
                // nothing is updated.
                if (value.id == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.id);
                }
            }
        };
        this.__preparedStmtOfDeleteEntries = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This statement deletes from RSS_FEED_ENTRY, not RSS_FEED: every entry whose
                // FEED_ID equals the bound id.
                final String _query = "DELETE FROM RSS_FEED_ENTRY WHERE FEED_ID = ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(final RSSFeed feed) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // before the exception reaches the caller.
        __db.beginTransaction();
        try {
            // Returns the row id that SQLite reports for the new feed.
            long _result = __insertionAdapterOfRSSFeed.insertAndReturnId(feed);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final RSSFeed feed) {
        __db.beginTransaction();
        try {
            // The number of changed rows is not returned, so updating a feed that is no longer
            // stored changes nothing without notice.
            __updateAdapterOfRSSFeed.handle(feed);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteFeed(final RSSFeed feed) {
        __db.beginTransaction();
        try {
            // Deleting a feed whose ID matches no row changes nothing and reports nothing.
            __deletionAdapterOfRSSFeed.handle(feed);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final RSSFeed feed) {
        // deleteEntries and deleteFeed each open their own transaction inside this one. Android
        // nests these, so nothing is committed until this outer transaction ends successfully. If
        // deleteFeed throws, the entries removed just before are restored.
        __db.beginTransaction();
        try {
            super.delete(feed);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteEntries(final long feedId) {
        // Acquired before the transaction and released in finally after it ends, so the shared
        // statement comes back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntries.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, feedId);
            // The number of entries removed is ignored; a feed with no entries is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteEntries.release(_stmt);
        }
    }

    @Override
    public LiveData<List<RSSFeed>> getFeeds() {
        final String _sql = "SELECT * FROM RSS_FEED";
        // Kept for the whole life of the LiveData, because compute re-runs it after each change;
        // finalize releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // compute runs on the query executor when the LiveData first becomes active and again
        // after each invalidate, so observers get a fresh list on every RSS_FEED change.
        return new ComputableLiveData<List<RSSFeed>>(__db.getQueryExecutor()) {
            private Observer _observer;

            @Override
            protected List<RSSFeed> compute() {
                // Registered once, on the first compute. The tracker holds the observer weakly,
                // and this field keeps it alive exactly as long as this computer object.
                if (_observer == null) {
                    _observer = new Observer("RSS_FEED") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Only changes to RSS_FEED trigger this; adding or deleting entries in
                            // RSS_FEED_ENTRY does not refresh the feed list.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The cursor is closed in finally, but the statement stays acquired for the next
                // compute.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are looked up by name once per query; a missing column
                    // throws IllegalArgumentException.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
                    final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("URL");
                    final int _cursorIndexOfFaviconUrl = _cursor.getColumnIndexOrThrow("FAVICONURL");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("TYPE");
                    final int _cursorIndexOfStatistic = _cursor.getColumnIndexOrThrow("STATISTIC");
                    final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("ENABLED");
                    final int _cursorIndexOfYoutubeChannelUploads = _cursor.getColumnIndexOrThrow("YOUTUBE_CHANNEL_UPLOADS");
                    // Presizing by getCount may make the cursor count every row before the loop.
                    final List<RSSFeed> _result = new ArrayList<RSSFeed>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final RSSFeed _item;
                        _item = new RSSFeed();
                        // isNull is checked first, because the SQLite cursor's getLong returns 0
                        // for NULL, which would turn a missing id into 0.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _item.id = null;
                        } else {
                            _item.id = _cursor.getLong(_cursorIndexOfId);
                        }
                        // getString already returns null for NULL, so text columns need no check.
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                        _item.url = _cursor.getString(_cursorIndexOfUrl);
                        _item.favicon_url = _cursor.getString(_cursorIndexOfFaviconUrl);
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _item.type = null;
                        } else {
                            _item.type = _cursor.getInt(_cursorIndexOfType);
                        }
                        _item.statistic = _cursor.getString(_cursorIndexOfStatistic);
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfEnabled)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                        }
                        // A nonzero value reads as true, 0 as false and NULL as null.
                        _item.enabled = _tmp == null ? null : _tmp != 0;
                        _item.youtube_channel_uploads = _cursor.getString(_cursorIndexOfYoutubeChannelUploads);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public List<RSSFeed> findByType(final int type) {
        final String _sql = "SELECT * FROM RSS_FEED WHERE TYPE = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The type is bound as a long; for example, type 2 selects only rows whose TYPE is 2.
        _statement.bindLong(_argIndex, type);
        // Runs synchronously on the caller's thread, unlike getFeeds, which computes on the query
        // executor.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("URL");
            final int _cursorIndexOfFaviconUrl = _cursor.getColumnIndexOrThrow("FAVICONURL");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("TYPE");
            final int _cursorIndexOfStatistic = _cursor.getColumnIndexOrThrow("STATISTIC");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("ENABLED");
            final int _cursorIndexOfYoutubeChannelUploads = _cursor.getColumnIndexOrThrow("YOUTUBE_CHANNEL_UPLOADS");
            // Rows are mapped exactly as in getFeeds; an empty table gives an empty list, not
            // null.
            final List<RSSFeed> _result = new ArrayList<RSSFeed>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RSSFeed _item;
                _item = new RSSFeed();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.favicon_url = _cursor.getString(_cursorIndexOfFaviconUrl);
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getInt(_cursorIndexOfType);
                }
                _item.statistic = _cursor.getString(_cursorIndexOfStatistic);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfEnabled)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                }
                _item.enabled = _tmp == null ? null : _tmp != 0;
                _item.youtube_channel_uploads = _cursor.getString(_cursorIndexOfYoutubeChannelUploads);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally frees both even when
            // mapping throws; the statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<Long> getSizeLiveData() {
        final String _sql = "SELECT COUNT(*) FROM RSS_FEED";
        // Kept by the LiveData and released only in finalize, because compute runs it again after
        // every change to RSS_FEED.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<Long>(__db.getQueryExecutor()) {
            private Observer _observer;

            @Override
            protected Long compute() {
                // The observer is registered on the first compute only; the field's null check
                // keeps later recomputes from adding it twice.
                if (_observer == null) {
                    _observer = new Observer("RSS_FEED") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final Long _result;
                    // COUNT(*) always returns one non-null row, so the null branches are not
                    // reached for this query.
                    if(_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getLong(0);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the query kept since getSizeLiveData when the garbage collector
                // finalizes this computer.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public List<RSSFeed> getAll() {
        // Reads the same columns as getFeeds, but once and on the caller's thread, so the result
        // does not follow later changes.
        final String _sql = "SELECT * FROM RSS_FEED";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("URL");
            final int _cursorIndexOfFaviconUrl = _cursor.getColumnIndexOrThrow("FAVICONURL");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("TYPE");
            final int _cursorIndexOfStatistic = _cursor.getColumnIndexOrThrow("STATISTIC");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("ENABLED");
            final int _cursorIndexOfYoutubeChannelUploads = _cursor.getColumnIndexOrThrow("YOUTUBE_CHANNEL_UPLOADS");
            // Each row becomes a new RSSFeed; an empty table yields an empty list.
            final List<RSSFeed> _result = new ArrayList<RSSFeed>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RSSFeed _item;
                _item = new RSSFeed();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.favicon_url = _cursor.getString(_cursorIndexOfFaviconUrl);
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getInt(_cursorIndexOfType);
                }
                _item.statistic = _cursor.getString(_cursorIndexOfStatistic);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfEnabled)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                }
                _item.enabled = _tmp == null ? null : _tmp != 0;
                _item.youtube_channel_uploads = _cursor.getString(_cursorIndexOfYoutubeChannelUploads);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Frees the cursor and returns the query to Room's pool even if a row fails to map.
            _cursor.close();
            _statement.release();
        }
    }
}
