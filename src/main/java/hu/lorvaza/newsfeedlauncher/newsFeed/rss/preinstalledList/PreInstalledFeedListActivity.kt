/*
 * Offers the bundled feed suggestions for picking. onCreate reads the whole JSON list
 * synchronously, builds a RecyclerView over it and adds it to the base layout's container. A tap
 * on a row passes that feed to onFeedPicked, which returns its address and icon to the calling
 * activity and closes the screen.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss.preinstalledList

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.stream.JsonReader
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener
import java.io.InputStreamReader

/**
 * The list of suggested feeds that ships with the app (res/raw/preinstalled_feeds.json: objects with
 * name, url and favicon_url). Picking one returns RESULT_OK with the extras "url" and "favicon_url".
 */
class PreInstalledFeedListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHeaderTitle(R.string.preinstalled_feeds_title)

        val list = RecyclerView(this)
        list.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = FeedAdapter(readFeeds())
        // Passes the list's scroll events to HeaderScrollListener, which acts on the base layout's
        // header.
        list.addOnScrollListener(HeaderScrollListener(findViewById(R.id.headerLayout)))
        findViewById<ViewGroup>(R.id.container).addView(list)
    }

    private fun readFeeds(): List<RSSFeed> {
        val feeds = ArrayList<RSSFeed>()
        // use closes the reader, and with it the raw resource stream, even when parsing throws.
        // The file must hold a top-level array, and RSSFeed.fromJSON must consume exactly one
        // element per call, or hasNext and endArray go out of step. An empty array gives an empty
        // list.
        JsonReader(InputStreamReader(resources.openRawResource(R.raw.preinstalled_feeds), Charsets.UTF_8)).use { reader ->
            reader.beginArray()
            while (reader.hasNext()) feeds.add(RSSFeed.fromJSON(reader))
            reader.endArray()
        }
        return feeds
    }

    private fun onFeedPicked(feed: RSSFeed) {
        // The caller receives this intent in its activity result; finish closes the list at once.
        setResult(RESULT_OK, Intent().putExtra("url", feed.url).putExtra("favicon_url", feed.favicon_url))
        finish()
    }

    private class FeedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.title)
        val summary: TextView = view.findViewById(android.R.id.summary)
        /**
         * The row layout must contain views with the platform ids title, summary and icon, or
         * these lookups fail.
         */
        val icon: ImageView = view.findViewById(android.R.id.icon)
    }

    /**
     * Declared inner so that a row's click can call the activity's onFeedPicked.
     */
    private inner class FeedAdapter(private val feeds: List<RSSFeed>) : RecyclerView.Adapter<FeedViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FeedViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.preference_provider_layout, parent, false)
        )

        override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
            val feed = feeds[position]
            holder.title.text = feed.title
            holder.summary.text = feed.url
            // Glide ties the request to the view, so a recycled row's earlier load is replaced by
            // the new one.
            Glide.with(holder.icon).load(feed.favicon_url).into(holder.icon)
            holder.itemView.setOnClickListener { onFeedPicked(feed) }
        }

        override fun getItemCount() = feeds.size
    }
}
