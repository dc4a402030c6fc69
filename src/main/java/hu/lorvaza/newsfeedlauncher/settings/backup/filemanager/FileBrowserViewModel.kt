/*
 * Each openPath or goUp sets currentPath at once and publishes a loading State keeping the old
 * entries, then lists the directory on the IO dispatcher and publishes the result.
 */
package hu.lorvaza.newsfeedlauncher.settings.backup.filemanager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The directory the file browser shows: its entries (directories first, then by name), listed off
 * the main thread. The first path opened is the root that goUp stops at.
 */
class FileBrowserViewModel : ViewModel() {

    /** [selection] is the entry to mark: the directory just left by going up, or null. */
    class State(val path: String, val loading: Boolean, val files: List<String>, val selection: String?)

    private val mutableState = MutableLiveData<State>()
    val state: LiveData<State> = mutableState

    var currentPath: String = ""
        private set

    /**
     * Set by the very first load and never changed, so later openPath calls do not move it.
     */
    private var rootPath: String? = null

    fun openPath(path: String) = load(path, null)

    fun canNavigateUp(): Boolean {
        val root = rootPath ?: return false
        // With root /sdcard, /sdcard/Download gives true, while /sdcard itself, or / with no
        // parent, gives false.
        return currentPath != root && File(currentPath).parent != null
    }

    fun goUp() {
        val current = File(currentPath)
        // Going up from /sdcard/Download loads /sdcard with Download marked; a path without a
        // parent does nothing.
        current.parent?.let { load(it, current.name) }
    }

    private fun load(path: String, selection: String?) {
        if (rootPath == null) rootPath = path
        currentPath = path
        mutableState.value = State(path, true, mutableState.value?.files ?: emptyList(), selection)
        viewModelScope.launch {
            val state = withContext(Dispatchers.IO) {
                try {
                    State(path, false, list(path), selection)
                } catch (e: MemoryNotAccessibleException) {
                    // The path is shown, with no entries, when the storage cannot be read.
                    State(e.message ?: path, false, emptyList(), null)
                }
            }
            // A result for a path that is no longer current is dropped, so a slow listing cannot
            // overwrite a newer one.
            if (currentPath == path) mutableState.value = state
        }
    }

    private fun list(path: String): List<String> {
        // listFiles returns null when the path is not a readable directory.
        val files = File(path).listFiles() ?: throw MemoryNotAccessibleException(path)
        // false sorts before true, so directories come first, then names ignoring case:
        // directories Music and apps with file notes.txt give apps, Music, notes.txt.
        return files
            .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
            .map { it.name }
    }
}
