package hu.lorvaza.newsfeedlauncher.theme

import android.content.Context

/**
 * Makes the ColorExtractor of a view that takes its colours from the system; a popup gets one
 * before it is attached.
 */
fun interface ColorExtractorFactory {
    fun create(context: Context): ColorExtractor

    companion object {
        @JvmField
        val DEFAULT = ColorExtractorFactory { ColorExtractor(it) }
    }
}
