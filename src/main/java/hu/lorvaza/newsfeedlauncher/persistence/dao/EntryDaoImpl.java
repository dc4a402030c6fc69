/*
 * Runs EntryDao's statements directly against the RoomDatabase. Writes go through entity adapters
 * (insert, update, delete) or shared prepared statements. Each write is wrapped in a transaction
 * that commits only if no exception escapes before setTransactionSuccessful. Reads take a
 * RoomSQLiteQuery from Room's pool, bind arguments and pass it to __readEntries, which maps each
 * row to an RSSFeedEntry and returns the query to the pool. getCountLiveData instead keeps its
 * query for the life of the LiveData and re-runs it whenever RSS_FEED_ENTRY changes. Booleans are
 * stored as 1 or 0, and Date as epoch milliseconds through DateConverter.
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

import hu.lorvaza.newsfeedlauncher.persistence.DateConverter;
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implementation of {@link EntryDao} in the style Room 2.0.0 generates; created by the database's
 * _Impl class.
 */
public final class EntryDaoImpl implements EntryDao {
    /**
     * Every statement runs on this database, and every transaction here is opened and ended on it.
     */
    private final RoomDatabase __db;

    /**
     * Binds all 16 columns of an entry into an INSERT OR ABORT. Inserting an ID that already
     * exists therefore throws and rolls back instead of replacing the row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfRSSFeedEntry;

    /**
     * Binds only the entry's ID; the other fields play no part in a delete.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRSSFeedEntry;

    /**
     * Binds 17 parameters: the 16 columns in insert order, then the ID again for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfRSSFeedEntry;

    /**
     * A SharedSQLiteStatement compiles its SQL once and lends it out through acquire. Each acquire
     * must be matched by a release, or the next caller compiles a fresh statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateHidden;

    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public EntryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRSSFeedEntry = new EntityInsertionAdapter<RSSFeedEntry>(__db) {
            @Override
            public String createQuery() {
                // The column order fixes the parameter numbers that bind uses, from 1 for ID to 16
                // for DISMISSED. Adding or moving a column means changing this list and every bind
                // index with it.
                return "INSERT OR ABORT INTO `RSS_FEED_ENTRY`(`ID`,`TITLE`,`URL`,`PICTURE`,`PICTURE_LOCAL_URL`,`PICTURE_WIDTH`,`SUMMARY`,`CONTENT`,`FEED_ID`,`POST_DATE`,`PROVIDER_ID`,`TYPE`,`DATE_UPDATED`,`IDENTIFIER`,`BOOKMARK`,`DISMISSED`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RSSFeedEntry value) {
                // Nullable wrapper fields bind NULL explicitly; unboxing a null Long to call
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
                if (value.picture == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.picture);
                }
                if (value.picture_local_url == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.picture_local_url);
                }
                if (value.picture_width == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.picture_width);
                }
                if (value.summary == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.summary);
                }
                if (value.content == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.content);
                }
                if (value.feed_id == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.feed_id);
                }
                if (value.post_date == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.post_date);
                }
                if (value.provider_id == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.provider_id);
                }
                if (value.type == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.type);
                }
                final Long _tmp;
                // date_updated goes in as epoch milliseconds, or as NULL for a null Date.
                _tmp = DateConverter.dateToTimestamp(value.date_updated);
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, _tmp);
                }
                if (value.identifier == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.identifier);
                }
                final Integer _tmp_1;
                // true and false are written as 1 and 0, and null stays NULL. For DISMISSED, the
                // read queries treat NULL the same as 0.
                _tmp_1 = value.bookmark == null ? null : (value.bookmark ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, _tmp_1);
                }
                final Integer _tmp_2;
                _tmp_2 = value.dismissed == null ? null : (value.dismissed ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_2);
                }
            }
        };
        this.__deletionAdapterOfRSSFeedEntry = new EntityDeletionOrUpdateAdapter<RSSFeedEntry>(__db) {
            @Override
            public String createQuery() {
                // Only the key selects the row, so a stale copy of an entry still deletes the
                // current row with that ID.
                return "DELETE FROM `RSS_FEED_ENTRY` WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RSSFeedEntry value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        this.__updateAdapterOfRSSFeedEntry = new EntityDeletionOrUpdateAdapter<RSSFeedEntry>(__db) {
            @Override
            public String createQuery() {
                // SET rewrites ID with its own value, which the bind gives as parameter 1; the row
                // itself is chosen by the trailing WHERE ID = ?, parameter 17.
                return "UPDATE OR ABORT `RSS_FEED_ENTRY` SET `ID` = ?,`TITLE` = ?,`URL` = ?,`PICTURE` = ?,`PICTURE_LOCAL_URL` = ?,`PICTURE_WIDTH` = ?,`SUMMARY` = ?,`CONTENT` = ?,`FEED_ID` = ?,`POST_DATE` = ?,`PROVIDER_ID` = ?,`TYPE` = ?,`DATE_UPDATED` = ?,`IDENTIFIER` = ?,`BOOKMARK` = ?,`DISMISSED` = ? WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RSSFeedEntry value) {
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
                if (value.picture == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.picture);
                }
                if (value.picture_local_url == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.picture_local_url);
                }
                if (value.picture_width == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.picture_width);
                }
                if (value.summary == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.summary);
                }
                if (value.content == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.content);
                }
                if (value.feed_id == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.feed_id);
                }
                if (value.post_date == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.post_date);
                }
                if (value.provider_id == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.provider_id);
                }
                if (value.type == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.type);
                }
                final Long _tmp;
                _tmp = DateConverter.dateToTimestamp(value.date_updated);
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, _tmp);
                }
                if (value.identifier == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.identifier);
                }
                final Integer _tmp_1;
                _tmp_1 = value.bookmark == null ? null : (value.bookmark ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, _tmp_1);
                }
                final Integer _tmp_2;
                _tmp_2 = value.dismissed == null ? null : (value.dismissed ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_2);
                }
                // Parameter 17 is the WHERE key. A null id binds NULL, and since ID = NULL is
                // never true, no row is updated.
                if (value.id == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, value.id);
                }
            }
        };
        this.__preparedStmtOfUpdateHidden = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // NOT turns 0 or NULL into 1, and 1 into 0. For example, a fresh entry with
                // DISMISSED NULL becomes 1 and drops out of getEntries, and a second call brings
                // it back.
                final String _query = "UPDATE RSS_FEED_ENTRY SET DISMISSED = NOT IFNULL(DISMISSED, 0) WHERE ID = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // POST_DATE and the argument compare as text. A NULL argument deletes nothing,
                // because POST_DATE < NULL is never true.
                final String _query = "DELETE FROM RSS_FEED_ENTRY WHERE POST_DATE < ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(final RSSFeedEntry entry) {
        // If anything throws, setTransactionSuccessful is skipped, endTransaction in finally rolls
        // the insert back, and the exception reaches the caller.
        __db.beginTransaction();
        try {
            // Returns the row id that SQLite reports for the inserted row.
            long _result = __insertionAdapterOfRSSFeedEntry.insertAndReturnId(entry);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final RSSFeedEntry entry) {
        __db.beginTransaction();
        try {
            // handle runs the bound UPDATE. The number of changed rows is not returned, so
            // updating an entry that is no longer stored fails silently.
            __updateAdapterOfRSSFeedEntry.handle(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final RSSFeedEntry entry) {
        __db.beginTransaction();
        try {
            // As with update, deleting an entry with no matching row changes nothing and reports
            // nothing.
            __deletionAdapterOfRSSFeedEntry.handle(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<RSSFeedEntry> getEntries() {
        final String _sql = "SELECT * FROM RSS_FEED_ENTRY WHERE DISMISSED IS NULL OR DISMISSED = 0 ORDER BY POST_DATE DESC";
        // Takes a query with no arguments from Room's pool. __readEntries returns it to the pool,
        // so it must not be used after that call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __readEntries(_statement);
    }

    @Override
    public List<RSSFeedEntry> getEntries(final long feedId, final boolean picsOnly) {
        // feedId appears twice in the SQL, so it is bound to parameters 1 and 2. For example,
        // feedId -1 with picsOnly false gives every visible entry, newest first; feedId 7 with
        // picsOnly true keeps only feed 7's entries whose PICTURE is neither NULL nor empty.
        final String _sql = "SELECT * FROM RSS_FEED_ENTRY WHERE (DISMISSED IS NULL OR DISMISSED = 0) AND (? = -1 OR FEED_ID = ?) AND (? = 0 OR IFNULL(PICTURE, '') != '') ORDER BY POST_DATE DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, feedId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, feedId);
        _argIndex = 3;
        final int _tmp;
        // SQLite has no boolean type, so the flag is compared as 1 or 0 against the literal 0 in
        // the SQL.
        _tmp = picsOnly ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        return __readEntries(_statement);
    }

    @Override
    public List<RSSFeedEntry> findByFeedId(final long feedId) {
        final String _sql = "SELECT * FROM RSS_FEED_ENTRY WHERE FEED_ID = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, feedId);
        return __readEntries(_statement);
    }

    @Override
    public void updateHidden(final long id) {
        // The statement is acquired outside the transaction and released in finally after
        // endTransaction, so it returns to the shared slot even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHidden.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, id);
            // executeUpdateDelete returns the number of rows changed; it is ignored here, so an
            // unknown id changes nothing without notice.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateHidden.release(_stmt);
        }
    }

    @Override
    public void deleteOlderThan(final String postDate) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // A null date binds NULL, which, as the SQL comparison shows, removes no rows.
            if (postDate == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, postDate);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
    }

    @Override
    public LiveData<Long> getCountLiveData() {
        final String _sql = "SELECT COUNT(*) FROM RSS_FEED_ENTRY";
        // This query is not released after one read, because compute runs it again after each
        // change; finalize releases it when the garbage collector finalizes the LiveData's
        // computer.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // ComputableLiveData runs compute on the query executor, off the main thread, when the
        // LiveData first becomes active and again after each invalidate.
        return new ComputableLiveData<Long>(__db.getQueryExecutor()) {
            private Observer _observer;

            @Override
            protected Long compute() {
                // The observer is created and registered only on the first compute. The tracker
                // holds it weakly, and this field keeps it reachable only while this computer
                // object lives.
                if (_observer == null) {
                    _observer = new Observer("RSS_FEED_ENTRY") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any committed write to RSS_FEED_ENTRY, including those made here,
                            // marks the value stale so that the count is recomputed.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final Long _result;
                    // COUNT(*) always yields exactly one non-null row, so the null branches are
                    // not taken for this query.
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
                _statement.release();
            }
        }.getLiveData();
    }

    /** The entries the statement selects (every column of RSS_FEED_ENTRY), read from its cursor. */
    private List<RSSFeedEntry> __readEntries(final RoomSQLiteQuery _statement) {
        // Runs the query synchronously on the caller's thread and returns an open cursor, which
        // the finally block always closes.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are looked up by name once, before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is missing from the result.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("URL");
            final int _cursorIndexOfPicture = _cursor.getColumnIndexOrThrow("PICTURE");
            final int _cursorIndexOfPictureLocalUrl = _cursor.getColumnIndexOrThrow("PICTURE_LOCAL_URL");
            final int _cursorIndexOfPictureWidth = _cursor.getColumnIndexOrThrow("PICTURE_WIDTH");
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("SUMMARY");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("CONTENT");
            final int _cursorIndexOfFeedId = _cursor.getColumnIndexOrThrow("FEED_ID");
            final int _cursorIndexOfPostDate = _cursor.getColumnIndexOrThrow("POST_DATE");
            final int _cursorIndexOfProviderId = _cursor.getColumnIndexOrThrow("PROVIDER_ID");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("TYPE");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("DATE_UPDATED");
            final int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("IDENTIFIER");
            final int _cursorIndexOfBookmark = _cursor.getColumnIndexOrThrow("BOOKMARK");
            final int _cursorIndexOfDismissed = _cursor.getColumnIndexOrThrow("DISMISSED");
            // Presizes the list to the row count, which may make the cursor count all matching
            // rows before the loop starts.
            final List<RSSFeedEntry> _result = new ArrayList<RSSFeedEntry>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RSSFeedEntry _item;
                _item = new RSSFeedEntry();
                // Numeric wrappers check isNull first, because the SQLite cursor's getLong and
                // getInt return 0 for NULL, which would turn a missing id into 0.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                // getString returns null for a NULL column, so string fields need no isNull check.
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.picture = _cursor.getString(_cursorIndexOfPicture);
                _item.picture_local_url = _cursor.getString(_cursorIndexOfPictureLocalUrl);
                if (_cursor.isNull(_cursorIndexOfPictureWidth)) {
                    _item.picture_width = null;
                } else {
                    _item.picture_width = _cursor.getInt(_cursorIndexOfPictureWidth);
                }
                _item.summary = _cursor.getString(_cursorIndexOfSummary);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                if (_cursor.isNull(_cursorIndexOfFeedId)) {
                    _item.feed_id = null;
                } else {
                    _item.feed_id = _cursor.getLong(_cursorIndexOfFeedId);
                }
                _item.post_date = _cursor.getString(_cursorIndexOfPostDate);
                if (_cursor.isNull(_cursorIndexOfProviderId)) {
                    _item.provider_id = null;
                } else {
                    _item.provider_id = _cursor.getLong(_cursorIndexOfProviderId);
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getInt(_cursorIndexOfType);
                }
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfDateUpdated)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfDateUpdated);
                }
                // DateConverter turns the stored milliseconds back into a Date; NULL stays null.
                _item.date_updated = DateConverter.fromTimestamp(_tmp);
                _item.identifier = _cursor.getString(_cursorIndexOfIdentifier);
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfBookmark)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfBookmark);
                }
                // Any nonzero stored value reads as true, NULL reads as null, and 0 reads as
                // false.
                _item.bookmark = _tmp_1 == null ? null : _tmp_1 != 0;
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDismissed)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfDismissed);
                }
                _item.dismissed = _tmp_2 == null ? null : _tmp_2 != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally frees both even if mapping
            // a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
