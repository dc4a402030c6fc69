/*
 * write gathers the feeds, the top-level workspace items with any folder contents, and the typed
 * settings into one JSON object written as UTF-8. restore parses every part into memory first,
 * then merges feeds, replaces the workspace and writes the settings in that order, logging a count
 * after each step.
 */
package hu.lorvaza.newsfeedlauncher.settings.backup

import android.content.Context
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStream
import java.io.OutputStream

/**
 * The launcher's backup file: one JSON object with the feeds (RSSFeed.toJSON), the desktop and dock
 * items (WorkspaceElementData.toJSON, a folder with its apps, plus the page each item is on) and the
 * settings (every value of the default SharedPreferences with its type).
 */
class LauncherBackup(context: Context) {
    /**
     * The context's application must be a NewsFeedApplication, or the cast throws
     * ClassCastException.
     */
    private val application = context.applicationContext as NewsFeedApplication
    private val appSettings = AppSettings.getInstance(application)

    /** Writes the backup to [output]; [log] gets one line per part. Runs off the main thread. */
    fun write(output: OutputStream, log: (String) -> Unit) {
        val backup = JSONObject()
        // VERSION goes under the marker key that restore looks for.
        backup.put(KEY_VERSION, VERSION)

        val feeds = JSONArray()
        application.feedRepository.feedDao().getAll().forEach { feeds.put(it.toJSON()) }
        backup.put(KEY_FEEDS, feeds)
        log("${feeds.length()} feeds")

        val workspaceDao = application.workspaceRepository.workspaceDao()
        val items = JSONArray()
        // Only top-level items are read; a folder with an id gets its children attached so toJSON
        // nests them.
        workspaceDao.findTopLevel().forEach { item ->
            if (item.type == WorkspaceElementData.VIEW_TYPE_FOLDER && item.id != null) {
                item.setSubItems(ArrayList(workspaceDao.findByParentId(item.id)))
            }
            items.put(item.toJSON())
        }
        backup.put(KEY_WORKSPACE, items)
        log("${items.length()} desktop items")

        val settings = JSONArray()
        // Each entry becomes {key, type, value}; values of other types are left out, and a string
        // set becomes a JSON array, e.g. {"key":"k","type":"set","value":["a","b"]}.
        appSettings.preferences.all.forEach { (key, value) ->
            val type = when (value) {
                is Boolean -> "boolean"
                is Int -> "int"
                is Long -> "long"
                is Float -> "float"
                is String -> "string"
                is Set<*> -> "set"
                else -> null
            }
            if (type != null) {
                settings.put(
                    JSONObject()
                        .put("key", key)
                        .put("type", type)
                        .put("value", if (value is Set<*>) JSONArray(value.toList()) else value)
                )
            }
        }
        backup.put(KEY_SETTINGS, settings)
        log("${settings.length()} settings")

        // The stream is flushed but not closed; closing is left to the caller.
        output.write(backup.toString().toByteArray(Charsets.UTF_8))
        output.flush()
    }

    /**
     * Reads a backup written by [write] from [input] into the databases and the settings. A feed
     * whose URL is already there is skipped; the desktop is replaced by the backup's. Anything that
     * is not such a backup fails with RestoreFailedException before the data is touched.
     */
    @Throws(RestoreFailedException::class)
    fun restore(input: InputStream, log: (String) -> Unit) {
        val feeds: List<RSSFeed>
        val items: List<WorkspaceElementData>
        val settings: JSONArray
        try {
            val backup = JSONObject(input.bufferedReader(Charsets.UTF_8).readText())
            // Only checks that the marker is present as an integer; its value is not compared with
            // VERSION.
            backup.getInt(KEY_VERSION)
            val feedArray = backup.getJSONArray(KEY_FEEDS)
            feeds = (0 until feedArray.length()).map { RSSFeed(feedArray.getJSONObject(it)) }
            val itemArray = backup.getJSONArray(KEY_WORKSPACE)
            items = (0 until itemArray.length()).map { WorkspaceElementData.fromJson(itemArray.getJSONObject(it)) }
            settings = backup.getJSONArray(KEY_SETTINGS)
        } catch (e: JSONException) {
            throw RestoreFailedException(e)
        }

        val feedDao = application.feedRepository.feedDao()
        // The set grows with each insert, so a URL repeated inside the backup is inserted once:
        // feeds A, B, A with A already stored insert only B, yet the log reports 3 feeds.
        val knownUrls = feedDao.getAll().map { it.url }.toMutableSet()
        feeds.forEach { feed ->
            if (knownUrls.add(feed.url)) {
                feedDao.insert(feed)
            }
        }
        log("${feeds.size} feeds")

        val workspaceDao = application.workspaceRepository.workspaceDao()
        // The children of every top-level item are deleted, folder or not, before the item itself.
        workspaceDao.findTopLevel().forEach { item ->
            item.id?.let { id -> workspaceDao.findByParentId(id).forEach(workspaceDao::delete) }
            workspaceDao.delete(item)
        }
        items.forEach { item ->
            item.setId(workspaceDao.insert(item))
            item.getSubItems().forEach { workspaceDao.insert(it) }
        }
        log("${items.size} desktop items")

        // Settings are added on top of what is stored: keys absent from the backup keep their
        // values, and unknown type names are skipped.
        try {
            val editor = appSettings.preferences.edit()
            for (i in 0 until settings.length()) {
                val setting = settings.getJSONObject(i)
                val key = setting.getString("key")
                when (setting.getString("type")) {
                    "boolean" -> editor.putBoolean(key, setting.getBoolean("value"))
                    "int" -> editor.putInt(key, setting.getInt("value"))
                    "long" -> editor.putLong(key, setting.getLong("value"))
                    "float" -> editor.putFloat(key, setting.getDouble("value").toFloat())
                    "string" -> editor.putString(key, setting.getString("value"))
                    "set" -> setting.getJSONArray("value").let { values ->
                        editor.putStringSet(key, (0 until values.length()).map { values.getString(it) }.toSet())
                    }
                }
            }
            // A JSONException in this loop skips commit, so no setting is stored, while the feeds
            // and desktop written above remain.
            editor.commit()
        } catch (e: JSONException) {
            throw RestoreFailedException(e)
        }
        log("${settings.length()} settings")
    }

    companion object {
        const val VERSION = 1
        private const val KEY_VERSION = "newsfeedlauncher_backup"
        private const val KEY_FEEDS = "feeds"
        private const val KEY_WORKSPACE = "workspace"
        private const val KEY_SETTINGS = "settings"
    }
}
