/*
 * Holds the sync status as an int type and an optional error; as a data class, two states with the
 * same type and error are equal.
 */
package hu.lorvaza.newsfeedlauncher.database.dataSource

/**
 * Where the feed sync stands: [INTERRUPTED] (stopped before every feed was fetched), [SCHEDULED]
 * (the last sync finished and the next one is scheduled) or [ERROR] (the last sync failed with
 * [error]). No state means the feeds were never synced.
 */
data class SyncState(val type: Int, val error: Throwable? = null) {
    companion object {
        const val INTERRUPTED = 1
        const val SCHEDULED = 2
        const val ERROR = 3
    }
}
