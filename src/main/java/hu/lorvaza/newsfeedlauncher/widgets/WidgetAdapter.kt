/*
 * Binds WidgetListItem rows to the widget list's RecyclerView, and setItems replaces the whole
 * list and redraws every row. The fragment passed in must implement both View.OnLongClickListener
 * and View.OnTouchListener, or construction fails with a ClassCastException. Those listeners find
 * the touched widget through the preview's tag.
 */
package hu.lorvaza.newsfeedlauncher.widgets

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.R

/**
 * The rows of the widget list. Each preview image carries its [WidgetItem] as its tag and reports
 * touches and long clicks to the fragment, which starts the drag.
 */
class WidgetAdapter(fragment: Fragment) : RecyclerView.Adapter<WidgetAdapter.ViewHolder>() {

    private val longClickListener = fragment as View.OnLongClickListener
    private val touchListener = fragment as View.OnTouchListener
    private var items: List<WidgetListItem> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<WidgetListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The item's id is derived from its provider and profile, so it stays the same when the list
     * is rebuilt.
     */
    override fun getItemId(position: Int): Long = items[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.widget_list_item, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.label.text = item.label
        holder.appLabel.text = item.appLabel
        // Fills the widget_size_cells string with the span, e.g. 2 and 1 for a widget two cells
        // wide and one cell high.
        holder.size.text = holder.itemView.context.getString(R.string.widget_size_cells, item.spanX, item.spanY)
        holder.preview.setImageDrawable(item.preview)
        // The tag is set on every bind, so a recycled row's preview never carries the previous
        // item.
        holder.preview.tag = item.item
        holder.preview.contentDescription = item.label
        holder.preview.setOnTouchListener(touchListener)
        holder.preview.setOnLongClickListener(longClickListener)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.widget_label)
        val appLabel: TextView = view.findViewById(R.id.widget_app_label)
        val size: TextView = view.findViewById(R.id.widget_size)
        val preview: ImageView = view.findViewById(R.id.widget_preview_image)
    }
}
