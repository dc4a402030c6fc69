/*
 * Tells whether a path names an existing directory. A missing path gives false.
 */
package hu.lorvaza.newsfeedlauncher.utils

import java.io.File

/** File-system checks of the file browser. */
object FileUtils {
    @JvmStatic
    fun isDirectory(path: String): Boolean = File(path).isDirectory
}
