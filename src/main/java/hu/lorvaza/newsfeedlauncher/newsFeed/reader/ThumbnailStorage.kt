/*
 * Maps each picture URL to a fixed file name in the app's private thumbnails directory. Whoever
 * stores a picture writes to the File that thumbnailFile names, and getThumbnailPath later finds
 * it there from the same URL.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.reader

import android.content.Context
import hu.lorvaza.newsfeedlauncher.models.NewsEntry
import java.io.File

/**
 * The news pictures kept on disk, one file per picture URL in files/thumbnails, so the reader can
 * show the card's picture at once.
 */
class ThumbnailStorage(context: Context) {
    private val directory = File(context.filesDir, "thumbnails")

    /** Where the picture of [pictureUrl] is kept; the directory is created on demand. */
    fun thumbnailFile(pictureUrl: String): File {
        directory.mkdirs()
        // The name is the URL's hash in hex followed by its length. A hash of 255 and a
        // 30-character URL give "ff_30"; a negative hash gives eight hex digits.
        return File(directory, Integer.toHexString(pictureUrl.hashCode()) + "_" + pictureUrl.length)
    }

    /** The stored picture of [entry], or null when it has none on disk. */
    fun getThumbnailPath(entry: NewsEntry): String? {
        val pictureUrl = entry.pictureUrl
        if (pictureUrl.isNullOrEmpty()) {
            return null
        }
        val file = thumbnailFile(pictureUrl)
        return if (file.isFile) file.path else null
    }
}
