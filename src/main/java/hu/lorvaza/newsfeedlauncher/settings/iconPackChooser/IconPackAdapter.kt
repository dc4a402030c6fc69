package hu.lorvaza.newsfeedlauncher.settings.iconPackChooser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.icons.IconPackItem

/** The icon packs as rows (icon and label); a tap hands the pack on. */
class IconPackAdapter(private val onPackSelected: (IconPackItem) -> Unit) :
    RecyclerView.Adapter<IconPackAdapter.PackViewHolder>() {

    private var items: List<IconPackItem> = emptyList()

    fun setItems(items: List<IconPackItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.list_item_with_picture_and_remove, parent, false)
        row.findViewById<View>(R.id.remove).visibility = View.GONE
        return PackViewHolder(row)
    }

    override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageDrawable(item.icon)
        holder.label.text = item.name
        holder.itemView.setOnClickListener { onPackSelected(item) }
    }

    class PackViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val icon: AppCompatImageView = row.findViewById(R.id.icon)
        val label: AppCompatTextView = row.findViewById(R.id.text)
    }
}
