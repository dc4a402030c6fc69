/*
 * Concrete Room database for the WORKSPACE_ELEMENT_DATA table at schema version 2.
 * createOpenHelper supplies a delegate with three jobs: it creates the table and its two indices
 * on a new file, checks the table's shape after a migration, and on every open records the
 * connection and starts the invalidation tracker before registered callbacks. workspaceDao lazily
 * builds one WorkspaceDaoImpl per database instance and reuses it. clearAllTables deletes every
 * row in a transaction and then compacts the file. The tracker watches this table, so observers
 * are told when rows change through this database.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import hu.lorvaza.newsfeedlauncher.persistence.dao.WorkspaceDao;
import hu.lorvaza.newsfeedlauncher.persistence.dao.WorkspaceDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class WorkspaceDatabase_Impl extends WorkspaceDatabase {
    /**
     * Volatile so that the unlocked first read in workspaceDao sees either null or a DAO whose
     * construction has finished.
     */
    private volatile WorkspaceDao _workspaceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries version 2, which Room compares with the file's stored version
        // before running migrations. The two hashes after it are matched against room_master_table
        // when the file opens.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every column except the autoincrement ID accepts NULL. PARENT_ID is a plain
                // INTEGER without a foreign key, so the database does not check that a parent row
                // exists.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WORKSPACE_ELEMENT_DATA` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT, `TYPE` INTEGER, `POS_X` INTEGER, `POS_Y` INTEGER, `WIDTH` INTEGER, `HEIGHT` INTEGER, `WORKSPACE_ID` INTEGER, `PACKAGE_NAME` TEXT, `ACTIVITY_NAME` TEXT, `WIDGET_ID` INTEGER, `QUICK_SHORTCUT_ID` TEXT, `PARENT_ID` INTEGER, `NAME` TEXT)");
                // Non-unique indices on WORKSPACE_ID and PARENT_ID let rows be found by either
                // value without a scan. validateMigration expects exactly these two.
                _db.execSQL("CREATE  INDEX `index_WORKSPACE_ELEMENT_DATA_WORKSPACE_ID` ON `WORKSPACE_ELEMENT_DATA` (`WORKSPACE_ID`)");
                _db.execSQL("CREATE  INDEX `index_WORKSPACE_ELEMENT_DATA_PARENT_ID` ON `WORKSPACE_ELEMENT_DATA` (`PARENT_ID`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the identity hash that must equal the first hash passed to
                // RoomOpenHelper. The fixed id with INSERT OR REPLACE keeps one row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"01bd5f263fe4bb952da37094185bbff7\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Dropping this one table removes all stored workspace rows during a destructive
                // rebuild.
                _db.execSQL("DROP TABLE IF EXISTS `WORKSPACE_ELEMENT_DATA`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null if the builder received no callbacks. Otherwise each gets
                // onCreate in list order once the table exists.
                if (WorkspaceDatabase_Impl.this.mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        WorkspaceDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is saved before tracker setup and callbacks, so both operate on
                // an open database.
                WorkspaceDatabase_Impl.this.mDatabase = _db;
                WorkspaceDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (WorkspaceDatabase_Impl.this.mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        WorkspaceDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Thirteen expected columns. Each Column gives name, affinity, NOT NULL flag and
                // primary-key position, so only ID sits at key position 1 and none is NOT NULL.
                HashMap<String, TableInfo.Column> _columnsWorkspaceElementData = new HashMap<>(13);
                _columnsWorkspaceElementData.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
                _columnsWorkspaceElementData.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", false, 0));
                _columnsWorkspaceElementData.put("POS_X", new TableInfo.Column("POS_X", "INTEGER", false, 0));
                _columnsWorkspaceElementData.put("POS_Y", new TableInfo.Column("POS_Y", "INTEGER", false, 0));
                _columnsWorkspaceElementData.put("WIDTH", new TableInfo.Column("WIDTH", "INTEGER", false, 0));
                _columnsWorkspaceElementData.put("HEIGHT", new TableInfo.Column("HEIGHT", "INTEGER", false, 0));
                _columnsWorkspaceElementData.put("WORKSPACE_ID", new TableInfo.Column("WORKSPACE_ID", "INTEGER", false, 0));
                _columnsWorkspaceElementData.put("PACKAGE_NAME", new TableInfo.Column("PACKAGE_NAME", "TEXT", false, 0));
                _columnsWorkspaceElementData.put("ACTIVITY_NAME", new TableInfo.Column("ACTIVITY_NAME", "TEXT", false, 0));
                _columnsWorkspaceElementData.put("WIDGET_ID", new TableInfo.Column("WIDGET_ID", "INTEGER", false, 0));
                _columnsWorkspaceElementData.put("QUICK_SHORTCUT_ID", new TableInfo.Column("QUICK_SHORTCUT_ID", "TEXT", false, 0));
                _columnsWorkspaceElementData.put("PARENT_ID", new TableInfo.Column("PARENT_ID", "INTEGER", false, 0));
                _columnsWorkspaceElementData.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysWorkspaceElementData = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesWorkspaceElementData = new HashSet<>(2);
                _indicesWorkspaceElementData.add(new TableInfo.Index("index_WORKSPACE_ELEMENT_DATA_WORKSPACE_ID", false, Arrays.asList(new String[]{"WORKSPACE_ID"})));
                _indicesWorkspaceElementData.add(new TableInfo.Index("index_WORKSPACE_ELEMENT_DATA_PARENT_ID", false, Arrays.asList(new String[]{"PARENT_ID"})));
                TableInfo _infoWorkspaceElementData = new TableInfo("WORKSPACE_ELEMENT_DATA", _columnsWorkspaceElementData, _foreignKeysWorkspaceElementData, _indicesWorkspaceElementData);
                // The live table is read back and compared on columns, foreign keys and indices. A
                // missing index or changed affinity throws with both shapes.
                TableInfo _existingWorkspaceElementData = TableInfo.read(_db, "WORKSPACE_ELEMENT_DATA");
                if (!_infoWorkspaceElementData.equals(_existingWorkspaceElementData)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle WORKSPACE_ELEMENT_DATA(hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData).\n Expected:\n");
                    sb.append(_infoWorkspaceElementData);
                    sb.append("\n Found:\n");
                    sb.append(_existingWorkspaceElementData);
                    throw new IllegalStateException(sb.toString());
                }
            }
        }, "01bd5f263fe4bb952da37094185bbff7", "7c8565669d65b6ee93a700a509734d44");
        // The RoomOpenHelper is installed as the SQLite callback under the configured file name,
        // so create, upgrade and open events reach the delegate.
        SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _builder.name(configuration.name);
        _builder.callback(_openCallback);
        return configuration.sqliteOpenHelperFactory.create(_builder.build());
    }

    @Override
    public void clearAllTables() {
        // The call blocks on disk work, so Room disallows it on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete is wrapped in a Room transaction, so it commits as a whole and ending the
            // transaction lets the tracker pick up the change.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `WORKSPACE_ELEMENT_DATA`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally, after the transaction ends, even if the delete threw. A FULL
            // WAL checkpoint lets VACUUM rewrite a complete file, and the cursor is closed
            // immediately because nothing is read from it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run while a transaction is open, so it is skipped if a caller still
            // holds one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only WORKSPACE_ELEMENT_DATA is registered, so it is the one table whose changes
        // observers can receive.
        return new InvalidationTracker(this, "WORKSPACE_ELEMENT_DATA");
    }

    @Override
    WorkspaceDao workspaceDao() {
        // Fast path without locking once the DAO exists. The repeated check inside the lock
        // ensures concurrent first callers all receive the same WorkspaceDaoImpl.
        if (this._workspaceDao != null) {
            return this._workspaceDao;
        }
        synchronized (this) {
            if (this._workspaceDao == null) {
                this._workspaceDao = new WorkspaceDaoImpl(this);
            }
            WorkspaceDao workspaceDao = this._workspaceDao;
            return workspaceDao;
        }
    }
}
