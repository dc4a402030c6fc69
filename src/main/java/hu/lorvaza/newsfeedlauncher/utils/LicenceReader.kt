/*
 * Reads a whole stream as UTF-8 text into one String. use closes the reader, and with it the
 * stream, even when reading throws.
 */
package hu.lorvaza.newsfeedlauncher.utils

import java.io.InputStream

/** Reads a bundled text resource (licences, privacy policy) into one string and closes it. */
object LicenceReader {
    @JvmStatic
    fun read(input: InputStream): String = input.bufferedReader(Charsets.UTF_8).use { it.readText() }
}
