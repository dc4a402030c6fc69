/*
 * Declares the read-only view of a news item that the reader screen works with. Every
 * implementation must also be Parcelable so it can travel in an intent extra.
 */
package hu.lorvaza.newsfeedlauncher.models

import android.content.Intent
import android.os.Parcelable

/**
 * What the reader needs of a news item; the item handed to NewsReaderActivity.createIntent
 * travels in the intent, so it is Parcelable.
 */
interface NewsEntry : Parcelable {
    /** The RSS_FEED_ENTRY id. */
    val id: Long
    val title: String?
    /** The article page. */
    val url: String?
    val pictureUrl: String?
    val datePublished: String?
    val isBookmarked: Boolean
    /** 0: the header's darkness is read from the thumbnail, 2: dark, otherwise light. */
    val colorMode: Int
    /** An ACTION_SEND intent with the title and link as text. */
    val shareIntent: Intent
}
