/*
 * Declares the Room operations on the ICON table: single-row writes, a lookup by component name
 * hash, and a bulk clear. IconDaoImpl runs them against SQLite.
 */
package hu.lorvaza.newsfeedlauncher.persistence.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import hu.lorvaza.newsfeedlauncher.database.models.Icon;

/**
 * Custom icons in ICON, one per component name hash.
 */
@Dao
public interface IconDao {
    @Insert
    long insert(Icon icon);

    @Update
    void update(Icon icon);

    @Delete
    void delete(Icon icon);

    /**
     * LIMIT 1 means that duplicate hashes still yield a single Icon.
     */
    @Query("SELECT * FROM ICON WHERE COMPONENT_NAME_HASH = :componentNameHash LIMIT 1")
    Icon findByComponentNameHash(int componentNameHash);

    @Query("DELETE FROM ICON")
    void deleteAll();
}
