package hu.lorvaza.newsfeedlauncher.settings.backup.filemanager

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.R

/** The storage volumes of the storage chooser, one row each with its path. */
class StorageAdapter(private val items: List<StorageItem>) : RecyclerView.Adapter<StorageAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var onItemClick: ((StorageItem) -> Unit)? = null

    fun setOnItemClickListener(listener: (StorageItem) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.storage_list_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = item.path
        holder.text.setOnClickListener { onItemClick?.invoke(item) }
    }
}
