/*
 * backup and restore only open a stream for the Uri; run does the work on the IO dispatcher and
 * publishes its LoadState on viewModelScope, while progress lines from LauncherBackup flow into
 * log.
 */
package hu.lorvaza.newsfeedlauncher.settings.backup

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import hu.lorvaza.newsfeedlauncher.LoadState
import hu.lorvaza.newsfeedlauncher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.FileNotFoundException

/**
 * Runs one backup to, or restore from, a Uri (a file or a content Uri) with LauncherBackup, off the
 * main thread; [state] is null before the start, then Loading, then Success or Error with its
 * message. After a restore the launcher has to be restarted to show the restored data.
 */
class BackupRestoreViewModel(application: Application) : AndroidViewModel(application) {
    private val mutableState = MutableStateFlow<LoadState<Unit>?>(null)
    val state: Flow<LoadState<Unit>?> = mutableState

    /**
     * logText is never cleared, so a second run appends to the first run's lines.
     */
    private val logText = StringBuilder()
    private val mutableLog = MutableStateFlow<CharSequence>("")
    val log: Flow<CharSequence> = mutableLog

    /**
     * True only after a successful restore; any backup or failed restore sets it to false.
     */
    var needsRestart: Boolean = false
        private set

    fun backup(uri: Uri) = run(false) { backup, resolver ->
        (resolver.openOutputStream(uri) ?: throw FileNotFoundException(uri.toString())).use { output ->
            backup.write(output, ::appendLog)
        }
    }

    fun restore(uri: Uri) = run(true) { backup, resolver ->
        (resolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())).use { input ->
            backup.restore(input, ::appendLog)
        }
    }

    private fun run(isRestore: Boolean, work: (LauncherBackup, android.content.ContentResolver) -> Unit) {
        val application = getApplication<Application>()
        // Loading is set synchronously on the caller's thread, before the coroutine starts, so
        // observers see it at once.
        mutableState.value = LoadState.Loading
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    work(LauncherBackup(application), application.contentResolver)
                    LoadState.Success(Unit)
                } catch (e: RestoreFailedException) {
                    appendLog(e.toString())
                    LoadState.Error(e.message ?: application.getString(R.string.backup_not_a_backup))
                } catch (e: Exception) {
                    appendLog(e.toString())
                    LoadState.Error(e.localizedMessage ?: e.toString())
                }
            }
            // Set before state so a collector reacting to Success already reads the final flag.
            needsRestart = isRestore && result is LoadState.Success
            mutableState.value = result
        }
    }

    /**
     * Synchronized because lines arrive from the IO thread; each call publishes the whole text so
     * far, e.g. "3 feeds\n5 desktop items\n".
     */
    @Synchronized
    private fun appendLog(line: String) {
        logText.append(line).append('\n')
        mutableLog.value = logText.toString()
    }
}
