/*
 * Walks a folder tree recursively and builds a tree of WallpaperFolder nodes for choosing a
 * picture. The public scan starts at the root, and the private scan recurses into every visible
 * directory. A sub-folder is kept only when its result is not empty, so empty branches are pruned
 * from the bottom up. Children are visited in case-insensitive name order, so both the files and
 * the sub-folders come out sorted.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers

import android.os.Environment
import java.io.File

/**
 * Finds the pictures under a folder of the storage (the shared storage when the path is null): the
 * folder's own image files and, as sub-folders, only the folders that hold an image somewhere below.
 * Hidden files and folders (a name starting with ".") are skipped.
 */
class WallpaperScanner(folderPath: String?) {
    @Suppress("DEPRECATION")
    private val root: File = if (folderPath != null) File(folderPath) else Environment.getExternalStorageDirectory()

    /**
     * When the root cannot be listed (it is not a directory, or access is refused), the caller
     * still gets an empty folder with the root's path instead of null.
     */
    fun scan(): WallpaperFolder = scan(root) ?: WallpaperFolder(root.path, emptyList(), emptyList())

    private fun scan(folder: File): WallpaperFolder? {
        // listFiles gives null for a folder it cannot read, so such a sub-folder is left out by
        // its parent.
        val children = folder.listFiles() ?: return null
        val files = ArrayList<File>()
        val subFolders = ArrayList<WallpaperFolder>()
        // Lowercasing sorts "a.jpg", "B.png" and "c.gif" in that order whatever their case.
        children.sortedBy { it.name.lowercase() }.forEach { child ->
            if (child.name.startsWith(".")) return@forEach
            if (child.isDirectory) {
                scan(child)?.let { if (!it.isEmpty) subFolders.add(it) }
            } else if (isImage(child)) {
                files.add(child)
            }
        }
        return WallpaperFolder(folder.path, files, subFolders)
    }

    /** A folder of the scan: its image files and the sub-folders that hold images. */
    class WallpaperFolder(private val path: String, private val files: List<File>, private val subFolders: List<WallpaperFolder>) {
        fun getPath(): String = path

        fun getFileCount(): Int = files.size

        fun getFile(index: Int): File = files[index]

        fun getSubFolderCount(): Int = subFolders.size

        fun getSubFolder(index: Int): WallpaperFolder = subFolders[index]

        val isEmpty: Boolean
            get() = files.isEmpty() && subFolders.isEmpty()

        /** The picture that stands for the folder: its first image, or its first sub-folder's. */
        val cover: File?
            get() = files.firstOrNull() ?: subFolders.firstOrNull()?.cover
    }

    companion object {
        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")

        /**
         * Decides by the name's extension alone, ignoring case: "sky.JPG" counts, while a name
         * without a dot has an empty extension and does not.
         */
        @JvmStatic
        fun isImage(file: File): Boolean = file.extension.lowercase() in IMAGE_EXTENSIONS
    }
}
