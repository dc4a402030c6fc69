/*
 * Implements NoteDatabase for Room: the open helper creates, checks and drops the single NOTE
 * table, the invalidation tracker watches it, and noteDao hands out one shared NoteDaoImpl. The
 * delegate runs createAllTables on a new file and validateMigration after a migration. onOpen runs
 * each time the file opens, and each hook forwards to any registered callbacks.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import hu.lorvaza.newsfeedlauncher.persistence.dao.NoteDao;
import hu.lorvaza.newsfeedlauncher.persistence.dao.NoteDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete Room database for NOTE at schema version 1, in the style Room 2.0.0 generates.
 */
public final class NoteDatabase_Impl extends NoteDatabase {
    /**
     * Volatile, so the unlocked read in noteDao sees a fully built DAO made on another thread.
     */
    private volatile NoteDao _noteDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; a file at another version needs a migration or a destructive fallback.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `NOTE` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT, `TITLE` TEXT, `DESCRIPTION` TEXT, `PINNED` INTEGER NOT NULL, `ATTACHMENT` TEXT)");
                // The master table stores the identity hash, which Room checks on open to detect a
                // schema that no longer matches.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4e5ee5ed8209ecbdd001c75bc7f830d7\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used when Room drops the schema instead of migrating it.
                _db.execSQL("DROP TABLE IF EXISTS `NOTE`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (NoteDatabase_Impl.this.mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        NoteDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is recorded and the tracker is set up before any callback
                // runs.
                NoteDatabase_Impl.this.mDatabase = _db;
                NoteDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (NoteDatabase_Impl.this.mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        NoteDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsNote = new HashMap<>(5);
                // Each column gives its name, type, NOT NULL flag and primary-key position: ID has
                // position 1, and PINNED is the only NOT NULL column.
                _columnsNote.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
                _columnsNote.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0));
                _columnsNote.put("DESCRIPTION", new TableInfo.Column("DESCRIPTION", "TEXT", false, 0));
                _columnsNote.put("PINNED", new TableInfo.Column("PINNED", "INTEGER", true, 0));
                _columnsNote.put("ATTACHMENT", new TableInfo.Column("ATTACHMENT", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesNote = new HashSet<>(0);
                TableInfo _infoNote = new TableInfo("NOTE", _columnsNote, _foreignKeysNote, _indicesNote);
                TableInfo _existingNote = TableInfo.read(_db, "NOTE");
                // The expected table is compared with the one read from the file; any difference
                // throws with both printed.
                if (!_infoNote.equals(_existingNote)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle NOTE(hu.lorvaza.database.models.Note).\n Expected:\n");
                    sb.append(_infoNote);
                    sb.append("\n Found:\n");
                    sb.append(_existingNote);
                    throw new IllegalStateException(sb.toString());
                }
            }
        }, "4e5ee5ed8209ecbdd001c75bc7f830d7", "4e5ee5ed8209ecbdd001c75bc7f830d7");
        // The open helper gets the configured file name and this callback; the factory comes from
        // the configuration.
        SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _builder.name(configuration.name);
        _builder.callback(_openCallback);
        return configuration.sqliteOpenHelperFactory.create(_builder.build());
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Rows are deleted inside a transaction, so a failure leaves the table as it was.
            _db.execSQL("DELETE FROM `NOTE`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Afterwards the WAL is checkpointed. The file is vacuumed only when no outer
            // transaction is open, since SQLite cannot VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers of NOTE are told when its rows change.
        return new InvalidationTracker(this, "NOTE");
    }

    @Override
    NoteDao noteDao() {
        // Once the DAO exists it is returned without locking; the synchronized block ensures only
        // one is ever created.
        if (this._noteDao != null) {
            return this._noteDao;
        }
        synchronized (this) {
            if (this._noteDao == null) {
                this._noteDao = new NoteDaoImpl(this);
            }
            NoteDao noteDao = this._noteDao;
            return noteDao;
        }
    }
}
