/*
 * Concrete Room database holding RSS_FEED and RSS_FEED_ENTRY at schema version 47.
 * createOpenHelper installs a delegate with several jobs: it creates both tables and their five
 * indices on a fresh file, compares both tables with their expected shapes after a migration, and
 * on each open stores the connection and starts the invalidation tracker before user callbacks.
 * The FeedDao and EntryDao implementations are each built lazily once and shared for the life of
 * this instance. clearAllTables deletes from both tables in one transaction, then checkpoints the
 * WAL and compacts the file.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import hu.lorvaza.newsfeedlauncher.persistence.dao.EntryDao;
import hu.lorvaza.newsfeedlauncher.persistence.dao.EntryDaoImpl;
import hu.lorvaza.newsfeedlauncher.persistence.dao.FeedDao;
import hu.lorvaza.newsfeedlauncher.persistence.dao.FeedDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class RSSDatabase_Impl extends RSSDatabase {
    /**
     * Both DAO caches are volatile because each accessor reads them without a lock first. The two
     * fields are filled independently, under the same monitor.
     */
    private volatile EntryDao _entryDao;
    private volatile FeedDao _feedDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 47 is the number Room compares with the file's stored version to decide whether
        // migrations run. The hashes after the delegate are checked against room_master_table on
        // open.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(47) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every feed column except the autoincrement ID accepts NULL. The expected
                // TableInfo in validateMigration must list the same eight columns with the same
                // affinities.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RSS_FEED` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT, `TITLE` TEXT, `URL` TEXT, `FAVICONURL` TEXT, `TYPE` INTEGER, `STATISTIC` TEXT, `ENABLED` INTEGER, `YOUTUBE_CHANNEL_UPLOADS` TEXT)");
                // Feeds get separate non-unique indices on URL and TYPE, so duplicate URLs are
                // allowed while lookups by either column avoid a scan.
                _db.execSQL("CREATE  INDEX `index_RSS_FEED_URL` ON `RSS_FEED` (`URL`)");
                _db.execSQL("CREATE  INDEX `index_RSS_FEED_TYPE` ON `RSS_FEED` (`TYPE`)");
                // FEED_ID is a plain INTEGER with no foreign-key constraint, so the database
                // itself neither checks nor cascades the link from an entry to a feed row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RSS_FEED_ENTRY` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT, `TITLE` TEXT, `URL` TEXT, `PICTURE` TEXT, `PICTURE_LOCAL_URL` TEXT, `PICTURE_WIDTH` INTEGER, `SUMMARY` TEXT, `CONTENT` TEXT, `FEED_ID` INTEGER, `POST_DATE` TEXT, `PROVIDER_ID` INTEGER, `TYPE` INTEGER, `DATE_UPDATED` INTEGER, `IDENTIFIER` TEXT, `BOOKMARK` INTEGER, `DISMISSED` INTEGER)");
                // Non-unique indices on URL, FEED_ID and TYPE serve lookups on those entry
                // columns. validateMigration expects exactly these three.
                _db.execSQL("CREATE  INDEX `index_RSS_FEED_ENTRY_URL` ON `RSS_FEED_ENTRY` (`URL`)");
                _db.execSQL("CREATE  INDEX `index_RSS_FEED_ENTRY_FEED_ID` ON `RSS_FEED_ENTRY` (`FEED_ID`)");
                _db.execSQL("CREATE  INDEX `index_RSS_FEED_ENTRY_TYPE` ON `RSS_FEED_ENTRY` (`TYPE`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores this schema's identity hash in the single master row. It must match the
                // first hash passed to RoomOpenHelper, or a later open is rejected.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"79f946d4f79ac1fc7dcc4a98dd195267\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Both tables are dropped, so a destructive rebuild loses feeds and entries
                // together.
                _db.execSQL("DROP TABLE IF EXISTS `RSS_FEED`");
                _db.execSQL("DROP TABLE IF EXISTS `RSS_FEED_ENTRY`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // A null mCallbacks means none were registered. Otherwise each callback runs once,
                // in list order, after the tables exist.
                if (RSSDatabase_Impl.this.mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        RSSDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored before tracker setup and callbacks, since both may use
                // this database while it is opening.
                RSSDatabase_Impl.this.mDatabase = _db;
                // Tracker setup on the open connection is what lets changes to the two listed
                // tables reach observers.
                RSSDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (RSSDatabase_Impl.this.mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int i = 0; i < _size; i++) {
                        RSSDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The expected RSS_FEED shape has eight columns. In each Column the last two
                // arguments are the NOT NULL flag and primary-key position, so ID alone has
                // position 1.
                HashMap<String, TableInfo.Column> _columnsRssFeed = new HashMap<>(8);
                _columnsRssFeed.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
                _columnsRssFeed.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0));
                _columnsRssFeed.put("URL", new TableInfo.Column("URL", "TEXT", false, 0));
                _columnsRssFeed.put("FAVICONURL", new TableInfo.Column("FAVICONURL", "TEXT", false, 0));
                _columnsRssFeed.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", false, 0));
                _columnsRssFeed.put("STATISTIC", new TableInfo.Column("STATISTIC", "TEXT", false, 0));
                _columnsRssFeed.put("ENABLED", new TableInfo.Column("ENABLED", "INTEGER", false, 0));
                _columnsRssFeed.put("YOUTUBE_CHANNEL_UPLOADS", new TableInfo.Column("YOUTUBE_CHANNEL_UPLOADS", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysRssFeed = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesRssFeed = new HashSet<>(2);
                _indicesRssFeed.add(new TableInfo.Index("index_RSS_FEED_URL", false, Arrays.asList(new String[]{"URL"})));
                _indicesRssFeed.add(new TableInfo.Index("index_RSS_FEED_TYPE", false, Arrays.asList(new String[]{"TYPE"})));
                TableInfo _infoRssFeed = new TableInfo("RSS_FEED", _columnsRssFeed, _foreignKeysRssFeed, _indicesRssFeed);
                // TableInfo.read captures the table as the migration left it. Equality covers
                // columns, foreign keys and indices, so dropping index_RSS_FEED_TYPE alone would
                // fail the check.
                TableInfo _existingRssFeed = TableInfo.read(_db, "RSS_FEED");
                if (!_infoRssFeed.equals(_existingRssFeed)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle RSS_FEED(hu.lorvaza.newsfeedlauncher.database.models.RSSFeed).\n Expected:\n");
                    sb.append(_infoRssFeed);
                    sb.append("\n Found:\n");
                    sb.append(_existingRssFeed);
                    // Throwing stops the open before RSS_FEED_ENTRY is checked, so the message
                    // reports only the first table found wrong.
                    throw new IllegalStateException(sb.toString());
                }
                // The expected RSS_FEED_ENTRY shape has sixteen columns, all nullable apart from
                // how ID reads back as the key. The empty foreign-key set matches the plain
                // FEED_ID column.
                HashMap<String, TableInfo.Column> _columnsRssFeedEntry = new HashMap<>(16);
                _columnsRssFeedEntry.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
                _columnsRssFeedEntry.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0));
                _columnsRssFeedEntry.put("URL", new TableInfo.Column("URL", "TEXT", false, 0));
                _columnsRssFeedEntry.put("PICTURE", new TableInfo.Column("PICTURE", "TEXT", false, 0));
                _columnsRssFeedEntry.put("PICTURE_LOCAL_URL", new TableInfo.Column("PICTURE_LOCAL_URL", "TEXT", false, 0));
                _columnsRssFeedEntry.put("PICTURE_WIDTH", new TableInfo.Column("PICTURE_WIDTH", "INTEGER", false, 0));
                _columnsRssFeedEntry.put("SUMMARY", new TableInfo.Column("SUMMARY", "TEXT", false, 0));
                _columnsRssFeedEntry.put("CONTENT", new TableInfo.Column("CONTENT", "TEXT", false, 0));
                _columnsRssFeedEntry.put("FEED_ID", new TableInfo.Column("FEED_ID", "INTEGER", false, 0));
                _columnsRssFeedEntry.put("POST_DATE", new TableInfo.Column("POST_DATE", "TEXT", false, 0));
                _columnsRssFeedEntry.put("PROVIDER_ID", new TableInfo.Column("PROVIDER_ID", "INTEGER", false, 0));
                _columnsRssFeedEntry.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", false, 0));
                _columnsRssFeedEntry.put("DATE_UPDATED", new TableInfo.Column("DATE_UPDATED", "INTEGER", false, 0));
                _columnsRssFeedEntry.put("IDENTIFIER", new TableInfo.Column("IDENTIFIER", "TEXT", false, 0));
                _columnsRssFeedEntry.put("BOOKMARK", new TableInfo.Column("BOOKMARK", "INTEGER", false, 0));
                _columnsRssFeedEntry.put("DISMISSED", new TableInfo.Column("DISMISSED", "INTEGER", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysRssFeedEntry = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesRssFeedEntry = new HashSet<>(3);
                _indicesRssFeedEntry.add(new TableInfo.Index("index_RSS_FEED_ENTRY_URL", false, Arrays.asList(new String[]{"URL"})));
                _indicesRssFeedEntry.add(new TableInfo.Index("index_RSS_FEED_ENTRY_FEED_ID", false, Arrays.asList(new String[]{"FEED_ID"})));
                _indicesRssFeedEntry.add(new TableInfo.Index("index_RSS_FEED_ENTRY_TYPE", false, Arrays.asList(new String[]{"TYPE"})));
                TableInfo _infoRssFeedEntry = new TableInfo("RSS_FEED_ENTRY", _columnsRssFeedEntry, _foreignKeysRssFeedEntry, _indicesRssFeedEntry);
                // Checked after RSS_FEED passes; a mismatch here throws with expected and found
                // shapes, just as for feeds.
                TableInfo _existingRssFeedEntry = TableInfo.read(_db, "RSS_FEED_ENTRY");
                if (!_infoRssFeedEntry.equals(_existingRssFeedEntry)) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Migration didn't properly handle RSS_FEED_ENTRY(hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry).\n Expected:\n");
                    sb2.append(_infoRssFeedEntry);
                    sb2.append("\n Found:\n");
                    sb2.append(_existingRssFeedEntry);
                    throw new IllegalStateException(sb2.toString());
                }
            }
        }, "79f946d4f79ac1fc7dcc4a98dd195267", "396fefcdf38d0fd4067ceeb5a6b53827");
        // The delegate is handed to the SQLite helper as its callback and the database file takes
        // the configured name. Room then opens the file through this helper.
        SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _builder.name(configuration.name);
        _builder.callback(_openCallback);
        return configuration.sqliteOpenHelperFactory.create(_builder.build());
    }

    @Override
    public void clearAllTables() {
        // Room refuses this call on the main thread because it deletes rows and vacuums the file.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so if the second fails the first is rolled back
            // and neither table is left half cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `RSS_FEED`");
            _db.execSQL("DELETE FROM `RSS_FEED_ENTRY`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally after endTransaction, so it runs even after a failed delete. A
            // FULL checkpoint writes WAL pages back so VACUUM can reclaim space. The query's
            // cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when an enclosing transaction is
            // still active.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both tables are registered, so observers of either one are notified after writes through
        // this database.
        return new InvalidationTracker(this, "RSS_FEED", "RSS_FEED_ENTRY");
    }

    @Override
    FeedDao feedDao() {
        // The unlocked read returns the cached DAO once it exists. The null check repeated inside
        // the lock makes only the first caller build FeedDaoImpl.
        if (this._feedDao != null) {
            return this._feedDao;
        }
        synchronized (this) {
            if (this._feedDao == null) {
                this._feedDao = new FeedDaoImpl(this);
            }
            FeedDao feedDao = this._feedDao;
            return feedDao;
        }
    }

    @Override
    EntryDao entryDao() {
        // This is the same double-checked pattern as feedDao, on the same monitor, so building one
        // DAO briefly blocks a first call for the other.
        if (this._entryDao != null) {
            return this._entryDao;
        }
        synchronized (this) {
            if (this._entryDao == null) {
                this._entryDao = new EntryDaoImpl(this);
            }
            EntryDao entryDao = this._entryDao;
            return entryDao;
        }
    }
}
