package hu.lorvaza.newsfeedlauncher.database.repositories;

import androidx.room.RoomDatabase;

import hu.lorvaza.newsfeedlauncher.persistence.dao.NoteDao;

/**
 * Room database holding the notes table; its DAO comes from NoteDatabase_Impl.
 */
public abstract class NoteDatabase extends RoomDatabase {
    /**
     * DAO for rows in NOTE.
     */
    abstract NoteDao noteDao();
}
