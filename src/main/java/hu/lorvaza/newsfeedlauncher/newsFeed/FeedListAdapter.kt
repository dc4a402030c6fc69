/*
 * Shows a list of RSSFeed rows that the caller replaces with setItems. Row and checkbox clicks
 * both end in a single Callback call carrying the holder and the new checked state. The caller
 * looks the feed up with itemAt and the holder's position.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed

/**
 * The subscriptions of a Twitter or YouTube account as rows with a checkbox. A tap on a row or its
 * checkbox is passed to the [Callback], which stores the change and sets the checkbox from it.
 */
class FeedListAdapter(private val callback: Callback) : RecyclerView.Adapter<FeedViewHolder>() {

    interface Callback {
        fun onCheckedChanged(holder: FeedViewHolder, isChecked: Boolean)
    }

    private var items: List<RSSFeed> = emptyList()

    fun setItems(items: List<RSSFeed>) {
        this.items = items
        // The list is used as given and fully rebound.
        notifyDataSetChanged()
    }

    fun itemAt(position: Int): RSSFeed = items[position]

    override fun getItemCount(): Int = items.size

    /** Stable per feed: its type and address (screen name or channel id). */
    override fun getItemId(position: Int): Long =
        (items[position].type.toString() + ":" + items[position].url).hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val holder = FeedViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.subscription_list_item, parent, false)
        )
        // A CheckBox toggles itself before its click listener runs, so isChecked already holds the
        // new state.
        holder.checkBox.setOnClickListener {
            // Skips clicks on a row that has been removed or is not yet bound to a position.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                callback.onCheckedChanged(holder, holder.checkBox.isChecked)
            }
        }
        // A row tap clicks the checkbox, toggling it and going through the same listener.
        holder.itemView.setOnClickListener { holder.checkBox.performClick() }
        return holder
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
