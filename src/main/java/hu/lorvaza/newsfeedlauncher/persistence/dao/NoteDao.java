/*
 * Declares the Room operations on the NOTE table: insert, update and delete of one entity, plus a
 * lookup by id. NoteDaoImpl supplies the bodies by extending this class.
 */
package hu.lorvaza.newsfeedlauncher.persistence.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import hu.lorvaza.database.models.Note;

/**
 * Notes in NOTE.
 */
@Dao
public abstract class NoteDao {
    @Insert
    public abstract long insert(Note note);

    @Update
    public abstract void update(Note note);

    @Delete
    public abstract void delete(Note note);

    /**
     * The note with the id, or null when there is none.
     */
    @Query("SELECT * FROM NOTE WHERE ID = :id")
    public abstract Note findById(long id);
}
