/*
 * Maps WorkspaceElementData objects to rows of the WORKSPACE_ELEMENT_DATA table and back. The
 * constructor builds three statement adapters, for insert, delete and update, that bind an
 * element's fields to SQL placeholders in one fixed column order. insert, update and delete each
 * run their adapter inside a transaction, so a statement that throws is rolled back. The four
 * queries bind their arguments to a pooled RoomSQLiteQuery, walk the cursor, copy each row into a
 * new element, and close the cursor and release the statement in finally. Elements form a tree
 * through PARENT_ID: rows with a null parent are the top level, and findByParentId returns a
 * node's children.
 */
package hu.lorvaza.newsfeedlauncher.persistence.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link WorkspaceDao} in the style Room 2.0.0 generates; created by the database's
 * _Impl class.
 */
public final class WorkspaceDaoImpl implements WorkspaceDao {
    /**
     * The database that every adapter and query runs against; its transaction methods wrap each
     * write.
     */
    private final RoomDatabase __db;

    /**
     * Created once in the constructor and reused for every insert, so the statement text from
     * createQuery is prepared only through this one adapter.
     */
    private final EntityInsertionAdapter __insertionAdapterOfWorkspaceElementData;

    /**
     * Binds only the ID, so a delete matches by ID alone and ignores every other field of the
     * element.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWorkspaceElementData;

    /**
     * Binds all thirteen columns, then the ID a second time for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfWorkspaceElementData;

    /**
     * The adapters are built here against the same database, so all three must exist before any
     * write method is called.
     */
    public WorkspaceDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWorkspaceElementData = new EntityInsertionAdapter<WorkspaceElementData>(__db) {
            @Override
            public String createQuery() {
                // The placeholder order must match the bind indexes below, from 1 for ID to 13 for
                // NAME. OR ABORT makes a constraint conflict stop the statement and throw, so the
                // row is not written.
                return "INSERT OR ABORT INTO `WORKSPACE_ELEMENT_DATA`(`ID`,`TYPE`,`POS_X`,`POS_Y`,`WIDTH`,`HEIGHT`,`WORKSPACE_ID`,`PACKAGE_NAME`,`ACTIVITY_NAME`,`WIDGET_ID`,`QUICK_SHORTCUT_ID`,`PARENT_ID`,`NAME`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorkspaceElementData value) {
                // The fields are boxed and may be null, so each is checked first; a null binds SQL
                // NULL instead of failing when it is unboxed.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.type == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.type);
                }
                if (value.pos_x == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.pos_x);
                }
                if (value.pos_y == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.pos_y);
                }
                if (value.width == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.width);
                }
                if (value.height == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.height);
                }
                if (value.workspace == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.workspace);
                }
                // Strings bind as text, and a null goes in as NULL, which the read methods bring
                // back as null through getString.
                if (value.package_name == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.package_name);
                }
                if (value.activity_name == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.activity_name);
                }
                if (value.widgetId == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.widgetId);
                }
                if (value.quick_shortcut_id == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.quick_shortcut_id);
                }
                // A null parent_id marks a top-level element, which is how findByWorkspaceId and
                // findTopLevel pick their rows.
                if (value.parent_id == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.parent_id);
                }
                if (value.name == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.name);
                }
            }
        };
        // Used by delete, where handle runs this statement for one element.
        this.__deletionAdapterOfWorkspaceElementData = new EntityDeletionOrUpdateAdapter<WorkspaceElementData>(__db) {
            @Override
            public String createQuery() {
                // With a null id the bound NULL makes the test ID = NULL, which is never true in
                // SQL, so nothing is deleted.
                return "DELETE FROM `WORKSPACE_ELEMENT_DATA` WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorkspaceElementData value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        // Used by update; the first thirteen placeholders follow the same order as the insertion
        // adapter.
        this.__updateAdapterOfWorkspaceElementData = new EntityDeletionOrUpdateAdapter<WorkspaceElementData>(__db) {
            @Override
            public String createQuery() {
                // SET writes back the same id that WHERE matches on, so an update cannot move a
                // row to another ID. For example, an element with id 7 gives SET ID = 7 ... WHERE
                // ID = 7. A null id matches no row.
                return "UPDATE OR ABORT `WORKSPACE_ELEMENT_DATA` SET `ID` = ?,`TYPE` = ?,`POS_X` = ?,`POS_Y` = ?,`WIDTH` = ?,`HEIGHT` = ?,`WORKSPACE_ID` = ?,`PACKAGE_NAME` = ?,`ACTIVITY_NAME` = ?,`WIDGET_ID` = ?,`QUICK_SHORTCUT_ID` = ?,`PARENT_ID` = ?,`NAME` = ? WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorkspaceElementData value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.type == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.type);
                }
                if (value.pos_x == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.pos_x);
                }
                if (value.pos_y == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.pos_y);
                }
                if (value.width == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.width);
                }
                if (value.height == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.height);
                }
                if (value.workspace == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.workspace);
                }
                if (value.package_name == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.package_name);
                }
                if (value.activity_name == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.activity_name);
                }
                if (value.widgetId == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.widgetId);
                }
                if (value.quick_shortcut_id == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.quick_shortcut_id);
                }
                if (value.parent_id == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.parent_id);
                }
                if (value.name == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.name);
                }
                // Placeholder 14 is the WHERE clause's ID and repeats the value bound at
                // placeholder 1.
                if (value.id == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.id);
                }
            }
        };
    }

    /**
     * Returns the id of the inserted row as the adapter reports it.
     */
    @Override
    public long insert(final WorkspaceElementData element) {
        // The order is fixed: begin, write, mark successful, and end in finally. If the adapter
        // throws, the success mark is skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
            // Only the returned value carries the new id. Binding only reads the element, so
            // element.id stays as it was unless the caller copies the result in.
            long _result = __insertionAdapterOfWorkspaceElementData.insertAndReturnId(element);
            __db.setTransactionSuccessful();
            // The return sits inside try, so finally still ends the transaction before the value
            // reaches the caller.
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Rewrites every column of the row whose ID equals element.id, nulls included, so a null field
     * clears that column.
     */
    @Override
    public void update(final WorkspaceElementData element) {
        __db.beginTransaction();
        try {
            // handle's count of changed rows is not passed on. An element with no stored row
            // changes nothing and raises no exception.
            __updateAdapterOfWorkspaceElementData.handle(element);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes by ID only, so the element's other fields need not match the stored row.
     */
    @Override
    public void delete(final WorkspaceElementData element) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfWorkspaceElementData.handle(element);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the top-level elements of one workspace. Rows that have a parent are left out here
     * and come from findByParentId.
     */
    @Override
    public List<WorkspaceElementData> findByWorkspaceId(final int workspace) {
        // The test is PARENT_ID IS NULL because PARENT_ID = NULL would never match in SQL.
        final String _sql = "SELECT * FROM WORKSPACE_ELEMENT_DATA WHERE WORKSPACE_ID = ? AND PARENT_ID IS NULL";
        // acquire takes a statement from Room's shared pool, sized for one argument. It has to be
        // released, which finally does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int widens to long, and index 1 is the only placeholder.
        _statement.bindLong(_argIndex, workspace);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if the result lacks a column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("TYPE");
            final int _cursorIndexOfPosX = _cursor.getColumnIndexOrThrow("POS_X");
            final int _cursorIndexOfPosY = _cursor.getColumnIndexOrThrow("POS_Y");
            final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("WIDTH");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("HEIGHT");
            final int _cursorIndexOfWorkspace = _cursor.getColumnIndexOrThrow("WORKSPACE_ID");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("PACKAGE_NAME");
            final int _cursorIndexOfActivityName = _cursor.getColumnIndexOrThrow("ACTIVITY_NAME");
            final int _cursorIndexOfWidgetId = _cursor.getColumnIndexOrThrow("WIDGET_ID");
            final int _cursorIndexOfQuickShortcutId = _cursor.getColumnIndexOrThrow("QUICK_SHORTCUT_ID");
            final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("NAME");
            // The list is sized from the row count up front, so it does not grow while filling. No
            // rows gives an empty list, never null.
            final List<WorkspaceElementData> _result = new ArrayList<WorkspaceElementData>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and stops
            // after the last.
            while(_cursor.moveToNext()) {
                final WorkspaceElementData _item;
                _item = new WorkspaceElementData();
                // getInt and getLong return 0 for NULL, so each numeric column is checked with
                // isNull first to keep null distinct from 0.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    // ID and PARENT_ID are read as long and the other numbers as int; getInt keeps
                    // only the low 32 bits of a larger stored value.
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getInt(_cursorIndexOfType);
                }
                if (_cursor.isNull(_cursorIndexOfPosX)) {
                    _item.pos_x = null;
                } else {
                    _item.pos_x = _cursor.getInt(_cursorIndexOfPosX);
                }
                if (_cursor.isNull(_cursorIndexOfPosY)) {
                    _item.pos_y = null;
                } else {
                    _item.pos_y = _cursor.getInt(_cursorIndexOfPosY);
                }
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.width = null;
                } else {
                    _item.width = _cursor.getInt(_cursorIndexOfWidth);
                }
                if (_cursor.isNull(_cursorIndexOfHeight)) {
                    _item.height = null;
                } else {
                    _item.height = _cursor.getInt(_cursorIndexOfHeight);
                }
                if (_cursor.isNull(_cursorIndexOfWorkspace)) {
                    _item.workspace = null;
                } else {
                    _item.workspace = _cursor.getInt(_cursorIndexOfWorkspace);
                }
                // Strings need no isNull check, because getString returns null for a NULL column.
                _item.package_name = _cursor.getString(_cursorIndexOfPackageName);
                _item.activity_name = _cursor.getString(_cursorIndexOfActivityName);
                if (_cursor.isNull(_cursorIndexOfWidgetId)) {
                    _item.widgetId = null;
                } else {
                    _item.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
                }
                _item.quick_shortcut_id = _cursor.getString(_cursorIndexOfQuickShortcutId);
                if (_cursor.isNull(_cursorIndexOfParentId)) {
                    _item.parent_id = null;
                } else {
                    _item.parent_id = _cursor.getLong(_cursorIndexOfParentId);
                }
                _item.name = _cursor.getString(_cursorIndexOfName);
                _result.add(_item);
            }
            // finally runs before the list reaches the caller, so the cursor is already closed;
            // the items hold copied values, not the cursor.
            return _result;
        } finally {
            _cursor.close();
            // Released after close so the pooled statement can be reused; it must not be touched
            // afterwards.
            _statement.release();
        }
    }

    /**
     * Returns only direct children; grandchildren need one more call per child.
     */
    @Override
    public List<WorkspaceElementData> findByParentId(final long parentId) {
        // There is no workspace filter, so children are matched by parent id alone, whatever their
        // WORKSPACE_ID is.
        final String _sql = "SELECT * FROM WORKSPACE_ELEMENT_DATA WHERE PARENT_ID = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, parentId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("TYPE");
            final int _cursorIndexOfPosX = _cursor.getColumnIndexOrThrow("POS_X");
            final int _cursorIndexOfPosY = _cursor.getColumnIndexOrThrow("POS_Y");
            final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("WIDTH");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("HEIGHT");
            final int _cursorIndexOfWorkspace = _cursor.getColumnIndexOrThrow("WORKSPACE_ID");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("PACKAGE_NAME");
            final int _cursorIndexOfActivityName = _cursor.getColumnIndexOrThrow("ACTIVITY_NAME");
            final int _cursorIndexOfWidgetId = _cursor.getColumnIndexOrThrow("WIDGET_ID");
            final int _cursorIndexOfQuickShortcutId = _cursor.getColumnIndexOrThrow("QUICK_SHORTCUT_ID");
            final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("NAME");
            final List<WorkspaceElementData> _result = new ArrayList<WorkspaceElementData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final WorkspaceElementData _item;
                _item = new WorkspaceElementData();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getInt(_cursorIndexOfType);
                }
                if (_cursor.isNull(_cursorIndexOfPosX)) {
                    _item.pos_x = null;
                } else {
                    _item.pos_x = _cursor.getInt(_cursorIndexOfPosX);
                }
                if (_cursor.isNull(_cursorIndexOfPosY)) {
                    _item.pos_y = null;
                } else {
                    _item.pos_y = _cursor.getInt(_cursorIndexOfPosY);
                }
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.width = null;
                } else {
                    _item.width = _cursor.getInt(_cursorIndexOfWidth);
                }
                if (_cursor.isNull(_cursorIndexOfHeight)) {
                    _item.height = null;
                } else {
                    _item.height = _cursor.getInt(_cursorIndexOfHeight);
                }
                if (_cursor.isNull(_cursorIndexOfWorkspace)) {
                    _item.workspace = null;
                } else {
                    _item.workspace = _cursor.getInt(_cursorIndexOfWorkspace);
                }
                _item.package_name = _cursor.getString(_cursorIndexOfPackageName);
                _item.activity_name = _cursor.getString(_cursorIndexOfActivityName);
                if (_cursor.isNull(_cursorIndexOfWidgetId)) {
                    _item.widgetId = null;
                } else {
                    _item.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
                }
                _item.quick_shortcut_id = _cursor.getString(_cursorIndexOfQuickShortcutId);
                if (_cursor.isNull(_cursorIndexOfParentId)) {
                    _item.parent_id = null;
                } else {
                    _item.parent_id = _cursor.getLong(_cursorIndexOfParentId);
                }
                _item.name = _cursor.getString(_cursorIndexOfName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the top-level elements of every workspace together; callers split them by the
     * workspace field.
     */
    @Override
    public List<WorkspaceElementData> findTopLevel() {
        final String _sql = "SELECT * FROM WORKSPACE_ELEMENT_DATA WHERE PARENT_ID IS NULL";
        // The query has zero arguments, so nothing is bound before it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("TYPE");
            final int _cursorIndexOfPosX = _cursor.getColumnIndexOrThrow("POS_X");
            final int _cursorIndexOfPosY = _cursor.getColumnIndexOrThrow("POS_Y");
            final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("WIDTH");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("HEIGHT");
            final int _cursorIndexOfWorkspace = _cursor.getColumnIndexOrThrow("WORKSPACE_ID");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("PACKAGE_NAME");
            final int _cursorIndexOfActivityName = _cursor.getColumnIndexOrThrow("ACTIVITY_NAME");
            final int _cursorIndexOfWidgetId = _cursor.getColumnIndexOrThrow("WIDGET_ID");
            final int _cursorIndexOfQuickShortcutId = _cursor.getColumnIndexOrThrow("QUICK_SHORTCUT_ID");
            final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("NAME");
            final List<WorkspaceElementData> _result = new ArrayList<WorkspaceElementData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final WorkspaceElementData _item;
                _item = new WorkspaceElementData();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getInt(_cursorIndexOfType);
                }
                if (_cursor.isNull(_cursorIndexOfPosX)) {
                    _item.pos_x = null;
                } else {
                    _item.pos_x = _cursor.getInt(_cursorIndexOfPosX);
                }
                if (_cursor.isNull(_cursorIndexOfPosY)) {
                    _item.pos_y = null;
                } else {
                    _item.pos_y = _cursor.getInt(_cursorIndexOfPosY);
                }
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _item.width = null;
                } else {
                    _item.width = _cursor.getInt(_cursorIndexOfWidth);
                }
                if (_cursor.isNull(_cursorIndexOfHeight)) {
                    _item.height = null;
                } else {
                    _item.height = _cursor.getInt(_cursorIndexOfHeight);
                }
                if (_cursor.isNull(_cursorIndexOfWorkspace)) {
                    _item.workspace = null;
                } else {
                    _item.workspace = _cursor.getInt(_cursorIndexOfWorkspace);
                }
                _item.package_name = _cursor.getString(_cursorIndexOfPackageName);
                _item.activity_name = _cursor.getString(_cursorIndexOfActivityName);
                if (_cursor.isNull(_cursorIndexOfWidgetId)) {
                    _item.widgetId = null;
                } else {
                    _item.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
                }
                _item.quick_shortcut_id = _cursor.getString(_cursorIndexOfQuickShortcutId);
                if (_cursor.isNull(_cursorIndexOfParentId)) {
                    _item.parent_id = null;
                } else {
                    _item.parent_id = _cursor.getLong(_cursorIndexOfParentId);
                }
                _item.name = _cursor.getString(_cursorIndexOfName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the element with this ID, or null when no row has it.
     */
    @Override
    public WorkspaceElementData findById(final long id) {
        final String _sql = "SELECT * FROM WORKSPACE_ELEMENT_DATA WHERE ID = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("TYPE");
            final int _cursorIndexOfPosX = _cursor.getColumnIndexOrThrow("POS_X");
            final int _cursorIndexOfPosY = _cursor.getColumnIndexOrThrow("POS_Y");
            final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("WIDTH");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("HEIGHT");
            final int _cursorIndexOfWorkspace = _cursor.getColumnIndexOrThrow("WORKSPACE_ID");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("PACKAGE_NAME");
            final int _cursorIndexOfActivityName = _cursor.getColumnIndexOrThrow("ACTIVITY_NAME");
            final int _cursorIndexOfWidgetId = _cursor.getColumnIndexOrThrow("WIDGET_ID");
            final int _cursorIndexOfQuickShortcutId = _cursor.getColumnIndexOrThrow("QUICK_SHORTCUT_ID");
            final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("NAME");
            final WorkspaceElementData _result;
            // Only the first row is read; any further rows with the same ID are ignored.
            if(_cursor.moveToFirst()) {
                                _result = new WorkspaceElementData();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _result.type = null;
                } else {
                    _result.type = _cursor.getInt(_cursorIndexOfType);
                }
                if (_cursor.isNull(_cursorIndexOfPosX)) {
                    _result.pos_x = null;
                } else {
                    _result.pos_x = _cursor.getInt(_cursorIndexOfPosX);
                }
                if (_cursor.isNull(_cursorIndexOfPosY)) {
                    _result.pos_y = null;
                } else {
                    _result.pos_y = _cursor.getInt(_cursorIndexOfPosY);
                }
                if (_cursor.isNull(_cursorIndexOfWidth)) {
                    _result.width = null;
                } else {
                    _result.width = _cursor.getInt(_cursorIndexOfWidth);
                }
                if (_cursor.isNull(_cursorIndexOfHeight)) {
                    _result.height = null;
                } else {
                    _result.height = _cursor.getInt(_cursorIndexOfHeight);
                }
                if (_cursor.isNull(_cursorIndexOfWorkspace)) {
                    _result.workspace = null;
                } else {
                    _result.workspace = _cursor.getInt(_cursorIndexOfWorkspace);
                }
                _result.package_name = _cursor.getString(_cursorIndexOfPackageName);
                _result.activity_name = _cursor.getString(_cursorIndexOfActivityName);
                if (_cursor.isNull(_cursorIndexOfWidgetId)) {
                    _result.widgetId = null;
                } else {
                    _result.widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
                }
                _result.quick_shortcut_id = _cursor.getString(_cursorIndexOfQuickShortcutId);
                if (_cursor.isNull(_cursorIndexOfParentId)) {
                    _result.parent_id = null;
                } else {
                    _result.parent_id = _cursor.getLong(_cursorIndexOfParentId);
                }
                _result.name = _cursor.getString(_cursorIndexOfName);
            } else {
                // When no row matches, null is returned rather than an empty element, so callers
                // must check for it.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released on both the found and the not-found
            // paths.
            _cursor.close();
            _statement.release();
        }
    }
}
