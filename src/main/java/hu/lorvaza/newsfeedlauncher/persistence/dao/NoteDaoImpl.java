/*
 * Carries out NoteDao against a RoomDatabase by subclassing it. The constructor builds an insert,
 * a delete and an update helper. Their bind methods copy Note fields into positional parameters
 * and store the pinned flag as 1 or 0. Each write runs in its own transaction, which rolls back if
 * an exception escapes before setTransactionSuccessful. findById binds the id into a pooled query,
 * maps the first row onto a new Note, turns the stored integer back into a boolean, and returns
 * the cursor and query in finally.
 */
package hu.lorvaza.newsfeedlauncher.persistence.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import hu.lorvaza.database.models.Note;

/**
 * Implementation of {@link NoteDao} in the style Room 2.0.0 generates; created by NoteDatabase_Impl.
 */
public final class NoteDaoImpl extends NoteDao {
    private final RoomDatabase __db;

    /**
     * Its INSERT OR ABORT makes a constraint violation throw and leaves the table unchanged.
     */
    private final EntityInsertionAdapter __insertionAdapterOfNote;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNote;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfNote;

    public NoteDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNote = new EntityInsertionAdapter<Note>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `NOTE`(`ID`,`TITLE`,`DESCRIPTION`,`PINNED`,`ATTACHMENT`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Note value) {
                // Parameters are 1-based in column order. A null id binds SQL NULL instead of
                // failing.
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
                if (value.description == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.description);
                }
                final int _tmp;
                // SQLite has no boolean type, so true binds as 1 and false as 0.
                _tmp = value.isPinned ? 1 : 0;
                stmt.bindLong(4, _tmp);
                if (value.attachment == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.attachment);
                }
            }
        };
        this.__deletionAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `NOTE` WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Note value) {
                // A note with a null id binds NULL here, and ID = NULL matches nothing, so no row
                // is deleted.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        this.__updateAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
            @Override
            public String createQuery() {
                // ID is set from parameter 1 and matched by parameter 6. Both come from the same
                // field, so an update never changes a note's key.
                return "UPDATE OR ABORT `NOTE` SET `ID` = ?,`TITLE` = ?,`DESCRIPTION` = ?,`PINNED` = ?,`ATTACHMENT` = ? WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Note value) {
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
                if (value.description == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.description);
                }
                final int _tmp;
                _tmp = value.isPinned ? 1 : 0;
                stmt.bindLong(4, _tmp);
                if (value.attachment == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.attachment);
                }
                // This fills the WHERE parameter. A null id matches no row and the update changes
                // nothing.
                if (value.id == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.id);
                }
            }
        };
    }

    @Override
    public long insert(final Note note) {
        // The transaction commits only if insertAndReturnId returns normally. Otherwise
        // endTransaction rolls back.
        __db.beginTransaction();
        try {
            // The result is the row id SQLite reports for the new note.
            long _result = __insertionAdapterOfNote.insertAndReturnId(note);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final Note note) {
        __db.beginTransaction();
        try {
            // The changed-row count is dropped. Updating a note whose id is absent changes nothing
            // and raises no error.
            __updateAdapterOfNote.handle(note);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final Note note) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfNote.handle(note);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Note findById(final long id) {
        final String _sql = "SELECT * FROM NOTE WHERE ID = ?";
        // A pooled query with one argument slot. The finally block below releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Indexes are resolved by column name. PINNED is the column behind isPinned, and a
            // missing column throws.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
            final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("PINNED");
            final int _cursorIndexOfAttachment = _cursor.getColumnIndexOrThrow("ATTACHMENT");
            final Note _result;
            // No match yields null. The query has no LIMIT, so if several rows shared an id, only
            // the first would be mapped.
            if(_cursor.moveToFirst()) {
                _result = new Note();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                _result.description = _cursor.getString(_cursorIndexOfDescription);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPinned);
                // Any non-zero value reads as true: a stored 1 or 2 gives true, and 0 gives false.
                _result.isPinned = _tmp != 0;
                _result.attachment = _cursor.getString(_cursorIndexOfAttachment);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the pooled query are returned even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
