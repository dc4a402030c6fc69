/*
 * Carries out IconDao against a RoomDatabase with its SQL written out in full. The constructor
 * builds one helper per write. Each helper's bind method copies Icon fields into positional
 * parameters. insert, update and delete run their helper inside a transaction that commits only
 * when no exception escapes before setTransactionSuccessful. The lookup fills a pooled query, maps
 * the first cursor row onto a new Icon, and hands the cursor and query back in finally. deleteAll
 * reuses one shared compiled statement across calls.
 */
package hu.lorvaza.newsfeedlauncher.persistence.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import hu.lorvaza.newsfeedlauncher.database.models.Icon;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link IconDao} in the style Room 2.0.0 generates; created by the database's
 * _Impl class.
 */
public final class IconDaoImpl implements IconDao {
    /**
     * Every statement and every transaction in this class runs on this database.
     */
    private final RoomDatabase __db;

    /**
     * Its INSERT OR ABORT makes a constraint violation throw instead of replacing or skipping the
     * row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfIcon;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfIcon;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfIcon;

    /**
     * A single compiled DELETE shared across deleteAll calls; every acquire must be paired with a
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds the four statement helpers once, and every call on this instance reuses them.
     */
    public IconDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfIcon = new EntityInsertionAdapter<Icon>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `ICON`(`ID`,`COMPONENT_NAME_HASH`,`BACKGROUND_BYTES`,`FOREGROUND_BYTES`,`PACKAGE_NAME`,`LABEL`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Icon value) {
                // Parameters are 1-based and follow the column list of the INSERT. A null id binds
                // SQL NULL rather than failing.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                // The hash is bound with no null branch, unlike every other column.
                stmt.bindLong(2, value.component_name_hash);
                // Background and foreground bytes are stored as BLOBs, and either one may be null
                // independently of the other.
                if (value.backgroundBytes == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindBlob(3, value.backgroundBytes);
                }
                if (value.foregroundBytes == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.foregroundBytes);
                }
                if (value.packageName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.packageName);
                }
                if (value.label == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.label);
                }
            }
        };
        this.__deletionAdapterOfIcon = new EntityDeletionOrUpdateAdapter<Icon>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `ICON` WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Icon value) {
                // A null id binds NULL, and ID = NULL is never true in SQL, so such a delete
                // removes no row.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        this.__updateAdapterOfIcon = new EntityDeletionOrUpdateAdapter<Icon>(__db) {
            @Override
            public String createQuery() {
                // ID is bound twice from the same field: parameter 1 rewrites it with its current
                // value and parameter 7 selects the row, so the key is kept.
                return "UPDATE OR ABORT `ICON` SET `ID` = ?,`COMPONENT_NAME_HASH` = ?,`BACKGROUND_BYTES` = ?,`FOREGROUND_BYTES` = ?,`PACKAGE_NAME` = ?,`LABEL` = ? WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Icon value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                stmt.bindLong(2, value.component_name_hash);
                if (value.backgroundBytes == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindBlob(3, value.backgroundBytes);
                }
                if (value.foregroundBytes == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.foregroundBytes);
                }
                if (value.packageName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.packageName);
                }
                if (value.label == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.label);
                }
                // This fills the WHERE parameter. A null id here matches no row, so the update
                // changes nothing.
                if (value.id == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.id);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ICON";
                return _query;
            }
        };
    }

    @Override
    public long insert(final Icon icon) {
        // A single statement is wrapped in a transaction so that an exception skips
        // setTransactionSuccessful, which makes endTransaction roll back.
        __db.beginTransaction();
        try {
            // The result is the row id SQLite reports for the inserted row.
            long _result = __insertionAdapterOfIcon.insertAndReturnId(icon);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final Icon icon) {
        __db.beginTransaction();
        try {
            // handle binds the fields and runs the UPDATE. Its affected-row count is discarded, so
            // the caller cannot tell whether a row with that id existed.
            __updateAdapterOfIcon.handle(icon);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final Icon icon) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfIcon.handle(icon);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Icon findByComponentNameHash(final int componentNameHash) {
        final String _sql = "SELECT * FROM ICON WHERE COMPONENT_NAME_HASH = ? LIMIT 1";
        // Takes a query with one argument slot from Room's pool. It must be released, which the
        // finally block always does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, componentNameHash);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are resolved by name once, before any values are read. A missing
            // column throws IllegalArgumentException.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
            final int _cursorIndexOfComponentNameHash = _cursor.getColumnIndexOrThrow("COMPONENT_NAME_HASH");
            final int _cursorIndexOfBackgroundBytes = _cursor.getColumnIndexOrThrow("BACKGROUND_BYTES");
            final int _cursorIndexOfForegroundBytes = _cursor.getColumnIndexOrThrow("FOREGROUND_BYTES");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("PACKAGE_NAME");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("LABEL");
            final Icon _result;
            // An empty result gives null. Because of LIMIT 1, if two rows share hash 42, only the
            // row SQLite yields first is returned.
            if(_cursor.moveToFirst()) {
                _result = new Icon();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                // The hash is read with getInt and no isNull check, unlike id.
                _result.component_name_hash = _cursor.getInt(_cursorIndexOfComponentNameHash);
                // NULL BLOB and TEXT columns come back from the cursor as null fields.
                _result.backgroundBytes = _cursor.getBlob(_cursorIndexOfBackgroundBytes);
                _result.foregroundBytes = _cursor.getBlob(_cursorIndexOfForegroundBytes);
                _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _result.label = _cursor.getString(_cursorIndexOfLabel);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released last in finally, so it
        // goes back to the shared slot even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The deleted-row count is ignored, so clearing an empty table is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
