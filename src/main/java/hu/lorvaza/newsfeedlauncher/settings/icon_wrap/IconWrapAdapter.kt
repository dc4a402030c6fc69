package hu.lorvaza.newsfeedlauncher.settings.icon_wrap

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.icons.IconWrapConfig
import hu.lorvaza.newsfeedlauncher.icons.IconWrapItem
import hu.lorvaza.newsfeedlauncher.models.AppModel

/**
 * The wrapped apps as rows (the app's name above a seek bar of its wrap scale, in percent); a
 * change by the user hands the app, its config and the new scale on.
 */
class IconWrapAdapter(private val onWrapChanged: (AppModel, IconWrapConfig, Float) -> Unit) :
    RecyclerView.Adapter<IconWrapAdapter.WrapViewHolder>() {

    private var items: List<IconWrapItem> = emptyList()

    fun submitList(items: List<IconWrapItem>?) {
        this.items = items ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WrapViewHolder {
        val context = parent.context
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, padding / 2)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val name = AppCompatTextView(context)
        row.addView(name, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val scale = SeekBar(context).apply { max = 100 }
        row.addView(scale, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return WrapViewHolder(row, name, scale)
    }

    override fun onBindViewHolder(holder: WrapViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.app.label
        holder.scale.progress = Math.round(item.config.wrapScale * 100)
        holder.scale.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) onWrapChanged(item.app, item.config, progress / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    class WrapViewHolder(
        row: LinearLayout,
        val name: AppCompatTextView,
        val scale: SeekBar
    ) : RecyclerView.ViewHolder(row)
}
