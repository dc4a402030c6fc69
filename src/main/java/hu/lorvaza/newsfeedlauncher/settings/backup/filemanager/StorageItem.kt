package hu.lorvaza.newsfeedlauncher.settings.backup.filemanager

import android.content.Context
import android.os.Environment
import java.io.File

/** One storage volume: the root [path] of its files and a [name] to show. */
class StorageItem(val path: String, val name: String) {
    companion object {
        /**
         * The primary shared storage and every other mounted volume the app has a files directory
         * on (their root is the part before "/Android/data/").
         */
        @JvmStatic
        fun listStorages(context: Context): List<StorageItem> {
            val paths = LinkedHashSet<String>()
            @Suppress("DEPRECATION")
            paths.add(Environment.getExternalStorageDirectory().absolutePath)
            context.getExternalFilesDirs(null).filterNotNull().forEach { dir ->
                val path = dir.absolutePath
                val index = path.indexOf("/Android/data/")
                paths.add(if (index > 0) path.substring(0, index) else path)
            }
            return paths.map { StorageItem(it, File(it).name.ifEmpty { it }) }
        }
    }
}
