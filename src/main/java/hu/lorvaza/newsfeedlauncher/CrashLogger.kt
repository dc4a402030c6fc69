package hu.lorvaza.newsfeedlauncher

import android.util.Log

/** Records an error that was caught and handled, so that it is not lost: in the log. */
object CrashLogger {
    private const val TAG = "CrashLogger"

    @JvmStatic
    fun log(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
