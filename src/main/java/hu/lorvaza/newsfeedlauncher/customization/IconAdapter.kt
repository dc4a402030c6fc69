/*
 * Shows IconChooserViewModel's rows with views built in code: a text view for each header and a
 * padded frame holding one image for each icon. Rows are told apart by their class, drawables come
 * from the view model at bind time, and a tap passes the bound IconResource to
 * itemSelectionCallback. ListAdapter diffs each new list by equality, so only changed rows rebind.
 */
package hu.lorvaza.newsfeedlauncher.customization

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.AppUtils

/** The icon grid: header rows (IconHeaderItem) and icons (IconResource); a tap on an icon hands it on. */
class IconAdapter(
    private val context: Context,
    private val viewModel: IconChooserViewModel,
    private val itemSelectionCallback: (IconResource) -> Unit
) : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF) {

    /**
     * Gives callers outside the adapter the row at a position, which may be a header or an icon.
     */
    fun getItemAt(position: Int): Any = getItem(position)

    /**
     * Equal rows get equal ids, since both data classes hash by their fields.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    override fun getItemViewType(position: Int): Int = if (getItem(position) is IconHeaderItem) HEADER else ICON

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 12dp in pixels for this display; headers keep only half of it below, so the title sits
        // close to its icons.
        val padding = AppUtils.dpToPx(context, 12)
        return if (viewType == HEADER) {
            val text = AppCompatTextView(context).apply {
                setPadding(padding, padding, padding, padding / 2)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            object : RecyclerView.ViewHolder(text) {}
        } else {
            val cell = FrameLayout(context).apply {
                setPadding(padding, padding, padding, padding)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // Icons are drawn in a fixed 48dp square centred in the cell, whatever the drawable's
            // own size.
            val size = AppUtils.dpToPx(context, 48)
            cell.addView(AppCompatImageView(context), FrameLayout.LayoutParams(size, size, Gravity.CENTER))
            object : RecyclerView.ViewHolder(cell) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is IconHeaderItem -> (holder.itemView as AppCompatTextView).text = item.title
            is IconResource -> {
                // The image is child 0, as onCreateViewHolder added it; the drawable is fetched on
                // every bind, and a null one leaves the cell blank.
                val cell = holder.itemView as FrameLayout
                (cell.getChildAt(0) as AppCompatImageView).setImageDrawable(viewModel.getDrawable(item))
                cell.contentDescription = item.resourceName
                // The listener is set again on each bind, so a recycled cell reports the item it
                // now shows.
                cell.setOnClickListener { itemSelectionCallback(item) }
            }
        }
    }

    private companion object {
        const val HEADER = 0
        const val ICON = 1

        val DIFF = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem

            // Both checks use equals, which compares every field of the data class rows; the
            // annotation silences lint's warning about equals on Any.
            @android.annotation.SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
        }
    }
}
