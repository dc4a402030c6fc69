/*
 * Declares Room access to desktop items: single-row writes, and lookups that split items into
 * those sitting directly on a page and those held by a folder. Folder membership is found through
 * PARENT_ID. The top-level queries test PARENT_ID IS NULL, so an item with any parent id never
 * appears in them.
 */
package hu.lorvaza.newsfeedlauncher.persistence.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData;

import java.util.List;

/**
 * Desktop items in WORKSPACE_ELEMENT_DATA; a folder's items point at it through PARENT_ID.
 */
@Dao
public interface WorkspaceDao {
    @Insert
    long insert(WorkspaceElementData element);

    @Update
    void update(WorkspaceElementData element);

    @Delete
    void delete(WorkspaceElementData element);

    /**
     * The items placed directly on one desktop page (not inside a folder).
     */
    @Query("SELECT * FROM WORKSPACE_ELEMENT_DATA WHERE WORKSPACE_ID = :workspace AND PARENT_ID IS NULL")
    List<WorkspaceElementData> findByWorkspaceId(int workspace);

    /**
     * Returns the items inside one folder, in no fixed order, since the query has no ORDER BY. An
     * unknown parent id gives an empty list.
     */
    @Query("SELECT * FROM WORKSPACE_ELEMENT_DATA WHERE PARENT_ID = :parentId")
    List<WorkspaceElementData> findByParentId(long parentId);

    // backup
    /**
     * The items placed directly on any desktop page or the dock (not inside a folder).
     */
    @Query("SELECT * FROM WORKSPACE_ELEMENT_DATA WHERE PARENT_ID IS NULL")
    List<WorkspaceElementData> findTopLevel();

    /**
     * One item by its id; null when there is none.
     */
    @Query("SELECT * FROM WORKSPACE_ELEMENT_DATA WHERE ID = :id")
    WorkspaceElementData findById(long id);
}
