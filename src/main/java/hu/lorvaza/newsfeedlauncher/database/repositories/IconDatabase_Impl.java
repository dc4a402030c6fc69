/*
 * Concrete Room database for the ICON table at schema version 1. When Room builds the database it
 * calls createOpenHelper, whose delegate does three jobs: it creates the table, index and master
 * row on a fresh file, checks the live table against the expected shape after a migration, and on
 * every open stores the connection and starts the invalidation tracker before any user callbacks
 * run. The DAO is built lazily once per database instance and then shared. clearAllTables empties
 * ICON off the main thread, and the tracker watches ICON so observers of that table learn of
 * changes.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import hu.lorvaza.newsfeedlauncher.persistence.dao.IconDao;
import hu.lorvaza.newsfeedlauncher.persistence.dao.IconDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class IconDatabase_Impl extends IconDatabase {
    /**
     * Holds the cached DAO. It is volatile so the unlocked fast path in iconDao sees an instance
     * that was fully built inside the lock.
     */
    private volatile IconDao _iconDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate receives schema version 1. The two hash strings after the delegate are the
        // identity hashes RoomOpenHelper checks against room_master_table when the file is opened.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // ID is an autoincrement rowid key, and COMPONENT_NAME_HASH is the only NOT NULL
                // column. This column set must equal the expected TableInfo in validateMigration,
                // or opening after a migration throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ICON` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT, `COMPONENT_NAME_HASH` INTEGER NOT NULL, `BACKGROUND_BYTES` BLOB, `FOREGROUND_BYTES` BLOB, `PACKAGE_NAME` TEXT, `LABEL` TEXT)");
                // A non-unique index, so several rows may share one component-name hash while
                // lookups by that hash avoid a full scan.
                _db.execSQL("CREATE  INDEX `index_ICON_COMPONENT_NAME_HASH` ON `ICON` (`COMPONENT_NAME_HASH`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Writes this schema's identity hash into the master table so a later open can
                // detect a mismatched schema. INSERT OR REPLACE keeps exactly one row under the
                // fixed id.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cb09ff7cc7d394c9dfa8f0e8a7f707c7\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `ICON`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered. Otherwise each callback
                // receives onCreate in list order.
                if (IconDatabase_Impl.this.mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        IconDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored before the tracker and callbacks run, so code they
                // reach finds the database already open.
                IconDatabase_Impl.this.mDatabase = _db;
                IconDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (IconDatabase_Impl.this.mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        IconDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column takes name, affinity, NOT NULL flag and primary-key position. ID is
                // therefore key position 1 and marked nullable, which is how an INTEGER PRIMARY
                // KEY declared without NOT NULL reads back.
                HashMap<String, TableInfo.Column> _columnsIcon = new HashMap<>(6);
                _columnsIcon.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
                _columnsIcon.put("COMPONENT_NAME_HASH", new TableInfo.Column("COMPONENT_NAME_HASH", "INTEGER", true, 0));
                _columnsIcon.put("BACKGROUND_BYTES", new TableInfo.Column("BACKGROUND_BYTES", "BLOB", false, 0));
                _columnsIcon.put("FOREGROUND_BYTES", new TableInfo.Column("FOREGROUND_BYTES", "BLOB", false, 0));
                _columnsIcon.put("PACKAGE_NAME", new TableInfo.Column("PACKAGE_NAME", "TEXT", false, 0));
                _columnsIcon.put("LABEL", new TableInfo.Column("LABEL", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysIcon = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesIcon = new HashSet<>(1);
                _indicesIcon.add(new TableInfo.Index("index_ICON_COMPONENT_NAME_HASH", false, Arrays.asList(new String[]{"COMPONENT_NAME_HASH"})));
                TableInfo _infoIcon = new TableInfo("ICON", _columnsIcon, _foreignKeysIcon, _indicesIcon);
                TableInfo _existingIcon = TableInfo.read(_db, "ICON");
                // TableInfo.read loads the live columns, foreign keys and indices. Any difference,
                // such as a missing index or a column that lost NOT NULL, aborts the open with
                // both shapes in the message.
                if (!_infoIcon.equals(_existingIcon)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle ICON(hu.lorvaza.newsfeedlauncher.database.models.Icon).\n Expected:\n");
                    sb.append(_infoIcon);
                    sb.append("\n Found:\n");
                    sb.append(_existingIcon);
                    throw new IllegalStateException(sb.toString());
                }
            }
        }, "cb09ff7cc7d394c9dfa8f0e8a7f707c7", "a5fc29830cdb63ceadd54d9efb75efa2");
        // The RoomOpenHelper becomes the SQLite callback, so the factory's helper routes create,
        // upgrade and open events through the delegate above. The file name comes from the Room
        // configuration.
        SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _builder.name(configuration.name);
        _builder.callback(_openCallback);
        return configuration.sqliteOpenHelperFactory.create(_builder.build());
    }

    @Override
    public void clearAllTables() {
        // Deleting and vacuuming block, so Room refuses this call on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a Room transaction, so it commits atomically and the tracker
            // can be refreshed when the transaction ends.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ICON`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs after endTransaction even if the delete failed. A full WAL checkpoint
            // first moves pending pages into the main file so VACUUM can shrink it. The cursor is
            // closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only tables named here can be observed through the tracker, so ICON must be listed.
        return new InvalidationTracker(this, "ICON");
    }

    @Override
    IconDao iconDao() {
        // Double-checked locking: once the DAO exists, the volatile read returns it without
        // locking. The second null check inside the lock stops two racing threads from each
        // building one.
        if (this._iconDao != null) {
            return this._iconDao;
        }
        synchronized (this) {
            if (this._iconDao == null) {
                this._iconDao = new IconDaoImpl(this);
            }
            IconDao iconDao = this._iconDao;
            return iconDao;
        }
    }
}
