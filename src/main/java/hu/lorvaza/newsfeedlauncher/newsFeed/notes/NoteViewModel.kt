/*
 * Exposes one note to the editor through noteLiveData and runs every DAO call through TaskRunner
 * off the main thread, so results are published with postValue.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.notes

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import hu.lorvaza.database.models.Note
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.TaskRunner

/**
 * The note being edited. loadNote posts the stored note, or null when there is none with the id;
 * saving and deleting run on the background executor.
 */
class NoteViewModel(application: Application) : AndroidViewModel(application) {

    val noteLiveData = MutableLiveData<Note?>()

    private val noteDao = (application as NewsFeedApplication).noteRepository.noteDao()

    fun loadNote(id: Long) {
        TaskRunner.runAsyncSafely { noteLiveData.postValue(noteDao.findById(id)) }
    }

    /** A note without an id is inserted (and gets its id), a stored one is updated. */
    fun saveNote(note: Note) {
        TaskRunner.runAsyncSafely {
            if (note.id == null) {
                // Storing the returned id on the same object makes a later saveNote with it update
                // the row instead of inserting again.
                note.id = noteDao.insert(note)
            } else {
                noteDao.update(note)
            }
        }
    }

    fun deleteNote(note: Note) {
        TaskRunner.runAsyncSafely { noteDao.delete(note) }
    }
}
