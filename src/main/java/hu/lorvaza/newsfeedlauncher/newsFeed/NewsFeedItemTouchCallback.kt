/*
 * Lets news rows be swiped left or right but never dragged. getSwipeDirs turns swiping off for
 * anything but a bound news entry with an id. onSwiped hands that id to the entry DAO in a
 * background task and to the listener. bindAdapter supplies the adapter that serves as a fallback
 * for finding the swiped entry.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.TaskRunner

/**
 * Swiping a news item sideways hides it (the entry's hidden flag is set in the database, which
 * reloads the list) and asks the page to offer Undo, which flips the flag back.
 */
class NewsFeedItemTouchCallback(
    context: Context,
    private val listener: OnItemRemovedListener
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    interface OnItemRemovedListener {
        fun showRemovedSnackbar(id: Long)
    }

    private val application = context.applicationContext as NewsFeedApplication
    private var adapter: NewsFeedAdapter? = null

    /** The adapter whose items are swiped; set again whenever the page replaces its adapter. */
    fun bindAdapter(adapter: NewsFeedAdapter) {
        this.adapter = adapter
    }

    /**
     * The header, the status row and unloaded placeholders all return 0 here, so they cannot be
     * swiped.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder is NewsFeedViewHolder && viewHolder.item?.id != null) super.getSwipeDirs(recyclerView, viewHolder) else 0

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Tries the holder's own entry first, then the adapter's entry at the holder's position.
        // If neither has an id, the swipe changes nothing and no snackbar is shown.
        val id = (viewHolder as? NewsFeedViewHolder)?.item?.id
            ?: adapter?.getItem(viewHolder.bindingAdapterPosition)?.id
            ?: return
        TaskRunner.execute { application.feedRepository.entryDao().updateHidden(id) }
        listener.showRemovedSnackbar(id)
    }
}
