/*
 * Gives every caller one shared cached thread pool for background work and one main-looper Handler
 * for posting back to the UI thread. It also offers a check for Custom Tabs support.
 */
package hu.lorvaza.newsfeedlauncher

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs work on the app's background executor or on the main thread.
 */
object TaskRunner {
    /**
     * A cached pool reuses idle threads and starts a new one whenever all are busy, so tasks never
     * wait in a queue.
     */
    private val executor: Executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun execute(task: Runnable) = executor.execute(task)

    /** Like execute, but an exception thrown by the task is printed instead of ending the thread. */
    @JvmStatic
    fun runAsyncSafely(task: Runnable) = executor.execute {
        try {
            task.run()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun executeOnMain(task: Runnable) {
        mainHandler.post(task)
    }

    @JvmStatic
    fun runOnUiThread(task: Runnable) {
        // On the main thread the task runs at once, before this returns. From any other thread it
        // is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else mainHandler.post(task)
    }

    /** True when an installed browser offers the Custom Tabs service. */
    @JvmStatic
    fun isCustomTabsAvailable(context: Context): Boolean {
        val pm = context.packageManager
        // Every activity that can view an http URI counts as a browser. One of them offering the
        // Custom Tabs service is enough.
        val browsers = pm.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)
        return browsers.any {
            pm.resolveService(
                Intent("android.support.customtabs.action.CustomTabsService").setPackage(it.activityInfo.packageName), 0
            ) != null
        }
    }
}
