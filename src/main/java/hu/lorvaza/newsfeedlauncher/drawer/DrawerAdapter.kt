/*
 * Shows the side drawer's feed list in a RecyclerView and keeps one entry marked as chosen.
 * Submitted lists are diffed by DrawerItem.data, and each row is bound from its title and iconUrl.
 * A click persists the choice before the callbacks run, so listeners read the new selection. The
 * selection is held in selectedData and mirrored in AppSettings; it is read at construction when a
 * context is given, otherwise at attach time.
 */
package hu.lorvaza.newsfeedlauncher.drawer

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.layouts.DrawerTextView
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import kotlinx.coroutines.CoroutineScope

/**
 * The side drawer's list, one DrawerTextView per item with the feed's favicon loaded through
 * Glide. Choosing an item marks it selected (activated) and stores it as AppSettings.drawerItem,
 * then tells [onStateClicked] and the item click listener. The stored item is the one shown as
 * selected when the list is attached.
 *
 * [scope] is the caller's view scope; the adapter starts no work of its own in it, Glide loads
 * the icons on its own threads.
 */
class DrawerAdapter(
    context: Context? = null,
    private var preferMonochromeFavicons: Boolean = false,
    @Suppress("UNUSED_PARAMETER") scope: CoroutineScope? = null,
    private val onStateClicked: ((DrawerItem) -> Unit)? = null
) : ListAdapter<DrawerItem, DrawerAdapter.ViewHolder>(DiffCallback) {

    interface OnItemClickListener {
        fun onItemClick(view: View, item: DrawerItem)
    }

    private var appContext: Context? = context?.applicationContext
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * null until AppSettings can be read; compared with item.data on bind to set each row's
     * activated state.
     */
    private var selectedData: Long? = appContext?.let { AppSettings.getInstance(it).drawerItem }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun updateItems(items: List<DrawerItem>) {
        submitList(items)
    }

    /** Marks the item selected and stores it as the drawer selection. */
    fun setSelectedItem(item: DrawerItem) {
        val previous = selectedData
        selectedData = item.data
        appContext?.let { AppSettings.getInstance(it).drawerItem = item.data }
        // The choice is stored even when the item is already chosen, but rows are rebound only on
        // a change, and then only the old and the new row. Example: moving from feed 5 to
        // ALL_FEEDS rebinds the rows whose data is 5 and -1; a null previous matches no row.
        if (previous != item.data) {
            currentList.forEachIndexed { position, listItem ->
                if (listItem.data == previous || listItem.data == item.data) {
                    notifyItemChanged(position)
                }
            }
        }
    }

    fun setMonochromeFavicons(monochrome: Boolean) {
        if (preferMonochromeFavicons != monochrome) {
            preferMonochromeFavicons = monochrome
            // Every row must rebind so that its favicon request picks up or drops
            // MonochromeListener.
            notifyDataSetChanged()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only fills in state the constructor could not set; an already known selection is kept.
        if (appContext == null) {
            val context = recyclerView.context.applicationContext
            appContext = context
            selectedData = selectedData ?: AppSettings.getInstance(context).drawerItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.drawer_item, parent, false)
        return ViewHolder(view as DrawerTextView)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val textView = holder.textView
        textView.text = item.title
        textView.isActivated = item.data == selectedData
        val request = Glide.with(textView)
        // A recycled row may still hold an earlier icon or pending load, so a row without an icon
        // clears the request and the icon explicitly.
        if (item.iconUrl.isNullOrEmpty()) {
            request.clear(textView as Target<*>)
            textView.setIcon(null)
        } else {
            request.load(item.iconUrl)
                .listener(if (preferMonochromeFavicons) MonochromeListener else null)
                .into(textView as Target<Drawable>)
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Cancels the row's Glide load, so a finished request cannot set an icon on a view that
        // now shows another item.
        Glide.with(holder.textView).clear(holder.textView as Target<*>)
    }

    inner class ViewHolder(val textView: DrawerTextView) : RecyclerView.ViewHolder(textView) {
        init {
            textView.setOnClickListener { view ->
                val position = bindingAdapterPosition
                // bindingAdapterPosition is NO_POSITION while the row is being removed or the list
                // is mid-update; such clicks are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    val item = getItem(position)
                    // Persist and redraw first, so that onStateClicked and the listener see the
                    // new selection.
                    setSelectedItem(item)
                    onStateClicked?.invoke(item)
                    onItemClickListener?.onItemClick(view, item)
                }
            }
        }
    }

    /** Turns a loaded favicon grey before it reaches the view. */
    private object MonochromeListener : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean = false

        override fun onResourceReady(
            resource: Drawable,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // mutate gives this drawable its own state, so the grey filter does not reach other
            // drawables sharing it; saturation 0 turns every colour grey.
            resource.mutate().colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0F) })
            // false lets Glide go on and set the now grey drawable on the target.
            return false
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<DrawerItem>() {
        override fun areItemsTheSame(oldItem: DrawerItem, newItem: DrawerItem): Boolean =
            oldItem.data == newItem.data

        /**
         * Selection is not part of the contents, which is why setSelectedItem notifies rows
         * itself; intent is not compared either.
         */
        override fun areContentsTheSame(oldItem: DrawerItem, newItem: DrawerItem): Boolean =
            oldItem.title == newItem.title && oldItem.iconUrl == newItem.iconUrl
    }
}
