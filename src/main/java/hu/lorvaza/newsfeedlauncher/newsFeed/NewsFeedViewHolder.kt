/*
 * Binds one news entry into a card row. bind stores the entry for the swipe callback, styles the
 * card from the adapter's Config, and fills in the title and a source line of feed title and
 * relative date. It then has Glide load or clear both the picture and the feed favicon. formatDate
 * turns the stored UTC timestamp into relative text, for example "3 minutes ago" for a post three
 * minutes old.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry
import hu.lorvaza.newsfeedlauncher.layouts.NewsBottomTextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * One news item: picture, title and the source line (feed icon, feed title, date).
 */
class NewsFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var item: RSSFeedEntry? = null
        private set

    val imageView: NewsFeedImageView = itemView.findViewById(R.id.imageView)
    val textView: TextView = itemView.findViewById(R.id.textView)
    val bottomSection: NewsBottomTextView = itemView.findViewById(R.id.bottom_section)

    fun bind(entry: RSSFeedEntry?, feed: RSSFeed?, config: NewsFeedAdapter.Config, pictureHeight: Int) {
        item = entry
        (itemView as? NewsFeedCardLayout)?.apply {
            setCornerRadius(if (config.cardMode) config.cardRadius.toFloat() else 0f)
            setBackgroundColor(config.itemBackgroundColor)
        }
        // Each row's transition name comes from its entry id, and a row without an entry gets
        // news_-1.
        itemView.transitionName = "news_" + (entry?.id ?: -1L)
        textView.text = entry?.shortTitle
        // Missing parts are skipped, so a row with no feed and an unparseable date shows an empty
        // source line.
        bottomSection.text = listOfNotNull(feed?.title, formatDate(entry?.post_date)).joinToString(" · ")

        val picture = entry?.picture
        // A height of 0 hides the picture area. The layout params are changed in place, so
        // requestLayout is needed for the new height to take effect.
        imageView.layoutParams.height = if (picture.isNullOrEmpty()) 0 else pictureHeight
        imageView.requestLayout()
        val glide = Glide.with(itemView)
        // Clearing cancels any load left over from the entry this recycled row showed before, so
        // its old picture cannot appear. The cast picks Glide's clear(Target) overload.
        if (picture.isNullOrEmpty()) {
            glide.clear(imageView as com.bumptech.glide.request.target.Target<*>)
        } else {
            glide.load(picture).into(imageView)
        }
        val favicon = feed?.favicon_url
        if (favicon.isNullOrEmpty()) {
            glide.clear(bottomSection as com.bumptech.glide.request.target.Target<*>)
        } else {
            glide.load(favicon).into(bottomSection)
        }
    }

    companion object {
        /** The stored "yyyy-MM-dd HH:mm:ss" (UTC) as "5 minutes ago" and the like. */
        fun formatDate(postDate: String?): String? {
            if (postDate == null) return null
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return try {
                DateUtils.getRelativeTimeSpanString(
                    format.parse(postDate)!!.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
                ).toString()
            } catch (e: ParseException) {
                // An unparseable date yields null, and the date is then left out of the source
                // line.
                null
            }
        }
    }
}
