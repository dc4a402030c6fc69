/*
 * Keeps the feed sync running on an alarm. schedule sets a repeating AlarmManager alarm whose
 * broadcast reaches onReceive, while the other entry points start a FeedSyncTask at once, some
 * after moving or replacing the alarm. Every alarm uses one PendingIntent, so each new alarm
 * replaces the previous one. getState and setState keep the last sync outcome in a private
 * SharedPreferences file.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import androidx.core.content.ContextCompat
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.database.dataSource.SyncState
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import java.io.IOException

/**
 * The scheduled feed sync: an inexact repeating alarm at the "update_frequency" setting's interval
 * (minutes) fires this receiver, which runs a [FeedSyncTask] (which honours Wi-Fi only). It also
 * keeps the sync state that the news page's pull-to-refresh chooses its path by.
 */
class ScheduledSync : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        FeedSyncTask(context, false).execute()
    }

    companion object {
        private const val REQUEST_CODE = 237
        private const val PREFS = "feed_sync"
        private const val KEY_STATE = "state"
        private const val KEY_ERROR = "error"
        /** After a failed sync the next try comes sooner than the regular interval. */
        private const val RETRY_AFTER_ERROR_MINUTES = 15L

        /**
         * The same request code and target intent always give the same PendingIntent, which lets
         * cancel and set act on the alarm set earlier. FLAG_IMMUTABLE is added only from Android
         * M, where it exists.
         */
        private fun pendingIntent(context: Context): PendingIntent {
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
            return PendingIntent.getBroadcast(
                context, REQUEST_CODE, Intent(context, ScheduledSync::class.java), flags
            )
        }

        private fun alarmManager(context: Context): AlarmManager? =
            ContextCompat.getSystemService(context, AlarmManager::class.java)

        /**
         * Schedules the repeating sync at the set frequency; a frequency of 0 cancels it. The
         * alarm is replaced, so [reschedule] only documents that the caller changed a setting.
         */
        @JvmStatic
        @JvmOverloads
        fun schedule(context: Context, reschedule: Boolean = false) {
            val alarms = alarmManager(context) ?: return
            val minutes = AppSettings.getInstance(context).updateFrequency
            val intent = pendingIntent(context)
            // Cancels before the frequency check, so a negative frequency also leaves no alarm.
            alarms.cancel(intent)
            if (minutes <= 0) return
            // 30 minutes gives 1,800,000 ms. The first alarm comes one interval from now, and
            // ELAPSED_REALTIME alarms do not wake a sleeping device.
            val interval = minutes * 60_000L
            alarms.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, intent
            )
        }

        /** Runs the scheduled sync now; the schedule goes on from here. */
        @JvmStatic
        fun runNow(context: Context) {
            schedule(context)
            FeedSyncTask(context, true).execute()
        }

        /** Continues an interrupted sync: the feeds are fetched again and only new entries stored. */
        @JvmStatic
        fun resume(context: Context) {
            FeedSyncTask(context, true).execute()
        }

        /** After a failed sync: tries now, and keeps a sooner retry until a sync succeeds. */
        @JvmStatic
        fun scheduleAfterError(context: Context, error: Throwable) {
            error.printStackTrace()
            // Setting this one-shot alarm with the shared PendingIntent replaces the repeating
            // one; it fires once, 15 × 60,000 = 900,000 ms from now.
            alarmManager(context)?.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + RETRY_AFTER_ERROR_MINUTES * 60_000L,
                pendingIntent(context)
            )
            FeedSyncTask(context, true).execute()
        }

        /** Syncs now (for example after the weather settings changed). */
        @JvmStatic
        fun triggerSync(context: Context) {
            FeedSyncTask(context, true).execute()
        }

        /** Fetches one newly added feed and stores its entries. */
        @JvmStatic
        fun syncFeed(context: Context, feed: RSSFeed) {
            val application = context.applicationContext as NewsFeedApplication
            TaskRunner.runAsyncSafely {
                // Fetch and store run in one background block, so entries are stored only if the
                // fetch returned normally.
                val parsed = FeedSyncTask.fetch(application.httpClient, feed.url)
                FeedSyncTask.storeNewEntries(application.feedRepository, feed, parsed.entries)
            }
        }

        /** The state the last sync ended in; null when the feeds were never synced. */
        @JvmStatic
        fun getState(context: Context): SyncState? {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val type = prefs.getInt(KEY_STATE, 0)
            // A stored type of 0 reads as no state, the same as a missing key.
            if (type == 0) return null
            // The error comes back as an IOException that carries only the stored message.
            return SyncState(type, prefs.getString(KEY_ERROR, null)?.let { IOException(it) })
        }

        @JvmStatic
        fun setState(context: Context, state: SyncState) {
            // Without a message, the exception's class name is stored instead. A null error stores
            // null, which removes the key, so no old message is read back; apply writes
            // asynchronously.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_STATE, state.type)
                .putString(KEY_ERROR, state.error?.let { it.message ?: it.javaClass.simpleName })
                .apply()
        }
    }
}
