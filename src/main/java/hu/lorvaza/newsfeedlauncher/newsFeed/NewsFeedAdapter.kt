/*
 * Builds the news page's rows from three sources: the paged entries held by an
 * AsyncPagedListDiffer, a map of feeds by id for each row's source line, and flags set by the
 * page. Position 0 is always the header, and paged entry i sits at position i + 1. The diff
 * callback therefore adds one to every update, and getItem subtracts it again. The setters compare
 * against the current value and notify only the rows they affect.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry
import hu.lorvaza.newsfeedlauncher.drawer.DrawerItem
import hu.lorvaza.newsfeedlauncher.layouts.NewsFeedTitleView
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/**
 * The news page's list: a header (the page title with the sync indicator) at position 0, then the
 * paged news items, then a status row while syncing or when there is nothing to show. Items with a
 * picture use the big-picture layout, the others the small one.
 */
class NewsFeedAdapter(
    context: Context,
    private val clickListener: View.OnClickListener,
    private val config: Config
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Fixed for the adapter's lifetime: name is the header title, and the other three are passed
     * to every news row's bind to style its card.
     */
    data class Config(
        val name: String,
        val cardMode: Boolean,
        val itemBackgroundColor: Int,
        val cardRadius: Int
    )

    private val inflater = LayoutInflater.from(context)
    private val bigPictureHeight = context.resources.getDimensionPixelSize(R.dimen.newsfeed_big_pic_height)
    private val smallPictureHeight = context.resources.getDimensionPixelSize(R.dimen.newsfeed_small_pic_height)

    private var feedSources: Map<Long, RSSFeed> = emptyMap()
    private var loadingIndicatorVisible = false
    private var feedEmpty = false
    /**
     * -1 means no count has been set yet; hasStatusRow treats only exactly 0 as having no feeds.
     */
    private var feedCount = -1
    private var syncedCount = 0
    private var syncTotal = 0
    private var headerStyle = "DEFAULT"
    private var titleVisible = true
    private var weatherEnabled = false
    private var forecastEnabled = false

    // The header takes position 0, so the paged list's updates are shifted by one.
    private val differ = AsyncPagedListDiffer(
        object : ListUpdateCallback {
            // Forwards every change to the adapter's own notify calls after adding 1, so an insert
            // of 3 entries at paged index 0 becomes an insert of 3 at position 1.
            private val inner = AdapterListUpdateCallback(this@NewsFeedAdapter)
            override fun onInserted(position: Int, count: Int) = inner.onInserted(position + 1, count)
            override fun onRemoved(position: Int, count: Int) = inner.onRemoved(position + 1, count)
            override fun onMoved(fromPosition: Int, toPosition: Int) = inner.onMoved(fromPosition + 1, toPosition + 1)
            override fun onChanged(position: Int, count: Int, payload: Any?) = inner.onChanged(position + 1, count, payload)
        },
        AsyncDifferConfig.Builder(DIFF).build()
    )

    val currentList: PagedList<RSSFeedEntry>? get() = differ.currentList

    fun submitList(list: PagedList<RSSFeedEntry>?) = differ.submitList(list)

    fun submitList(list: PagedList<RSSFeedEntry>?, commitCallback: Runnable) = differ.submitList(list, commitCallback)

    private fun newsCount() = differ.itemCount

    private fun hasStatusRow() = loadingIndicatorVisible || feedEmpty || feedCount == 0

    /**
     * With 10 loaded news and a sync running there are 1 header + 10 news + 1 status = 12 rows,
     * and the status row is at position 11.
     */
    override fun getItemCount(): Int = 1 + newsCount() + if (hasStatusRow()) 1 else 0

    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> TYPE_HEADER
        // getItemCount adds at most one row after the news, so any position above newsCount is the
        // status row.
        position > newsCount() -> TYPE_STATUS
        // An entry that is not loaded yet comes back null, and isNullOrEmpty treats that as no
        // picture, so placeholders use the small layout. differ.getItem also asks the paged list
        // to load around that index.
        differ.getItem(position - 1)?.picture.isNullOrEmpty() -> TYPE_SMALL
        else -> TYPE_BIG_PICTURE
    }

    /**
     * The header and status rows get the two lowest Long values. An entry that is not loaded yet
     * gets minus its position, so position 5 gives -5.
     */
    override fun getItemId(position: Int): Long = when (getItemViewType(position)) {
        TYPE_HEADER -> Long.MIN_VALUE
        TYPE_STATUS -> Long.MIN_VALUE + 1
        else -> differ.currentList?.get(position - 1)?.id ?: -position.toLong()
    }

    /** The news entry at an adapter position; null for the header and the status row. */
    fun getItem(position: Int): RSSFeedEntry? =
        if (position in 1..newsCount()) differ.getItem(position - 1) else null

    /** Columns of the linear (two-column grid) layout: every row takes both. */
    fun getSpanSize(position: Int): Int = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            TYPE_HEADER -> R.layout.news_feed_header
            TYPE_STATUS -> R.layout.news_feed_status
            TYPE_BIG_PICTURE -> R.layout.news_item_big_pic
            else -> R.layout.news_item_small
        }
        val view = inflater.inflate(layout, parent, false)
        // Every row except the status row gets the shared click listener, so the header is
        // clickable as well.
        return when (viewType) {
            TYPE_HEADER, TYPE_STATUS -> object : RecyclerView.ViewHolder(view) {}
            else -> NewsFeedViewHolder(view)
        }.also { holder ->
            if (viewType != TYPE_STATUS) holder.itemView.setOnClickListener(clickListener)
        }
    }

    /**
     * Under a staggered grid the header and status rows span the full width and news rows do not.
     * Under any other layout manager the cast yields null and this step is skipped.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan =
            holder !is NewsFeedViewHolder
        when (holder) {
            is NewsFeedViewHolder -> {
                val entry = getItem(position)
                val height = if (getItemViewType(position) == TYPE_BIG_PICTURE) bigPictureHeight else smallPictureHeight
                // The source feed is looked up by the entry's feed_id. A missing entry, or an id
                // not in feedSources, passes null, and the row then shows no feed title or
                // favicon.
                holder.bind(entry, entry?.feed_id?.let { feedSources[it] }, config, height)
            }
            else -> if (position == 0) bindHeader(holder.itemView as NewsFeedTitleView) else bindStatus(holder.itemView as TextView)
        }
    }

    private fun bindHeader(title: NewsFeedTitleView) {
        val name = if (titleVisible) config.name else ""
        val weather = weatherText(title.context)
        title.text = if (weather == null) name else SpannableStringBuilder(name).append("\n")
            .append(weather, RelativeSizeSpan(0.5f), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        title.textSize = if (headerStyle == "COMPACT") 20f else 28f
        // The refresh icon follows the loading flag on every bind, which is why
        // setLoadingIndicatorVisible also rebinds position 0.
        if (loadingIndicatorVisible) title.showRefreshIcon(true) else title.hideRefreshIcon(true)
    }

    /** The header's weather line and, when it is on, the next forecast steps; null without weather. */
    private fun weatherText(context: Context): CharSequence? {
        val settings = AppSettings.getInstance(context)
        // Returns null both when no weather is cached and when weather is turned off, even if a
        // cached value exists.
        val weather = settings.cachedWeather?.takeIf { weatherEnabled } ?: return null
        val format = when (settings.openWeatherUnits) {
            "imperial" -> R.string.detailed_weather_imperial
            "metric" -> R.string.detailed_weather_metric
            else -> R.string.detailed_weather_generic
        }
        val text = StringBuilder(context.getString(format, weather.weather.firstOrNull()?.description.orEmpty(), weather.main?.temp ?: 0.0, weather.name))
        // The forecast is used only when it is turned on, and at most its first four steps are
        // shown, three spaces apart. Each step takes characters 11 to 15 of dtTxt, which for a
        // value laid out as yyyy-MM-dd HH:mm:ss is HH:mm. Its temperature is rounded to whole
        // degrees, so 21.6 becomes 22°.
        val forecast = settings.cachedForecast?.list.orEmpty().takeIf { forecastEnabled }.orEmpty()
        if (forecast.isNotEmpty()) text.append("\n").append(forecast.take(4).joinToString("   ") {
            "${it.dtTxt?.substring(11, 16)} ${String.format("%.0f°", it.main?.temp ?: 0.0)}"
        })
        return text
    }

    private fun bindStatus(status: TextView) {
        val context = status.context
        status.text = when {
            loadingIndicatorVisible -> context.getString(R.string.sync_progress, syncedCount, syncTotal)
            feedCount == 0 -> context.getString(R.string.no_feeds)
            else -> context.getString(R.string.no_news_yet)
        }
    }

    /**
     * Applies a change to the status flags and tells the RecyclerView what happened to the row
     * after the news; with 10 news that row is position 11. It is removed if it was shown and no
     * longer is, inserted in the opposite case, and rebound if it is shown both before and after.
     */
    private fun updateStatusRow(change: () -> Unit) {
        val had = hasStatusRow()
        change()
        val has = hasStatusRow()
        val position = 1 + newsCount()
        when {
            had && !has -> notifyItemRemoved(position)
            !had && has -> notifyItemInserted(position)
            has -> notifyItemChanged(position)
        }
    }

    fun setLoadingIndicatorVisible(visible: Boolean) {
        if (visible == loadingIndicatorVisible) return
        updateStatusRow { loadingIndicatorVisible = visible }
        notifyItemChanged(0)
    }

    fun isLoadingIndicatorVisible(): Boolean = loadingIndicatorVisible

    fun setFeedEmpty(empty: Boolean) {
        if (empty != feedEmpty) updateStatusRow { feedEmpty = empty }
    }

    fun setFeedCount(count: Int) {
        if (count != feedCount) updateStatusRow { feedCount = count }
    }

    fun setSyncProgress(synced: Int, total: Int) {
        if (synced != syncedCount || total != syncTotal) updateStatusRow {
            syncedCount = synced
            syncTotal = total
        }
    }

    fun setFeedSources(feeds: List<RSSFeed>) {
        // Feeds without an id are dropped, because they cannot be keyed. Every loaded news row is
        // then rebound so its source line picks up the new titles and favicons, for example
        // positions 1 to 10 for 10 news.
        feedSources = feeds.filter { it.id != null }.associateBy { it.id }
        if (newsCount() > 0) notifyItemRangeChanged(1, newsCount())
    }

    fun setHeaderStyle(style: String) {
        if (style != headerStyle) {
            headerStyle = style
            notifyItemChanged(0)
        }
    }

    fun setTitleVisible(visible: Boolean) {
        if (visible != titleVisible) {
            titleVisible = visible
            notifyItemChanged(0)
        }
    }

    /**
     * Neither weather setter notifies. The header shows the change at its next bind, such as one
     * caused by setHeaderStyle, setTitleVisible or setLoadingIndicatorVisible.
     */
    fun setWeatherEnabled(enabled: Boolean) {
        weatherEnabled = enabled
    }

    fun setForecastEnabled(enabled: Boolean) {
        forecastEnabled = enabled
    }

    /** Whether one feed is chosen in the side drawer (not "All feeds"). */
    fun isFiltered(): Boolean = AppSettings.getInstance(inflater.context).drawerItem != DrawerItem.ALL_FEEDS

    fun isCardMode(): Boolean = config.cardMode

    fun getCardRadius(): Int = config.cardRadius

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_STATUS = 1
        const val TYPE_BIG_PICTURE = 2
        const val TYPE_SMALL = 3

        /**
         * Entries with the same id count as the same row. A row is rebound only when one of the
         * five compared fields differs, so changes to any other field of an entry do not refresh
         * it.
         */
        private val DIFF = object : DiffUtil.ItemCallback<RSSFeedEntry>() {
            override fun areItemsTheSame(oldItem: RSSFeedEntry, newItem: RSSFeedEntry) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: RSSFeedEntry, newItem: RSSFeedEntry) =
                oldItem.title == newItem.title && oldItem.picture == newItem.picture &&
                    oldItem.post_date == newItem.post_date && oldItem.feed_id == newItem.feed_id &&
                    oldItem.bookmark == newItem.bookmark
        }
    }
}
