/*
 * Finds the row's icon, title and checkbox views once when the holder is built; bind copies a
 * feed's title and subscription flag into them and has Glide load the feed's favicon URL into the
 * icon.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed

/** A row of a subscription list: the feed's picture, its title and whether it is subscribed. */
class FeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: AppCompatImageView = itemView.findViewById(R.id.icon)
    val title: TextView = itemView.findViewById(R.id.text)
    val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.checkbox)

    fun bind(feed: RSSFeed) {
        title.text = feed.title
        checkBox.isChecked = feed.isSubscribed
        // Glide.with(icon) ties the load to the icon view, and loading into the same view replaces
        // any request still pending from the feed this recycled row showed before.
        Glide.with(icon).load(feed.favicon_url).into(icon)
    }
}
