/*
 * Opens notes.db through Room from the application context and exposes its DAO; the second
 * constructor takes a ready database.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import android.content.Context;

import androidx.room.Room;

import hu.lorvaza.newsfeedlauncher.persistence.dao.NoteDao;

/**
 * The app's access to the notes (NoteDatabase).
 */
public class NoteRepository {
    private final NoteDatabase database;

    public NoteRepository(final Context context) {
        this(Room.databaseBuilder(context.getApplicationContext(), NoteDatabase.class, "notes.db").build());
    }

    NoteRepository(final NoteDatabase database) {
        this.database = database;
    }

    public NoteDao noteDao() {
        // Delegates to noteDao, which returns one shared DAO instance.
        return database.noteDao();
    }
}
