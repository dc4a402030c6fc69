package hu.lorvaza.newsfeedlauncher.settings.backup.filemanager

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.R

/** The entries of one directory of the file browser; the [selection] entry is shown selected. */
class FileListAdapter : RecyclerView.Adapter<FileListAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(item: String)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var listener: OnItemClickListener? = null
    private var items: List<String> = emptyList()

    var selection: String? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.storage_list_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = item
        holder.text.isSelected = item == selection
        holder.text.setOnClickListener { listener?.onItemClick(item) }
    }
}
