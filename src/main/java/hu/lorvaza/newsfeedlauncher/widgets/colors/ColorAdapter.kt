/*
 * Shows a list of WidgetColor swatches and keeps the selection inside the adapter. A click updates
 * selectedIndex and rebinds every row, so the old check mark disappears and the new one shows.
 * Only then is the colour reported.
 */
package hu.lorvaza.newsfeedlauncher.widgets.colors

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.colorPicker.ColorPanelView

/**
 * A row of colour swatches with at most one marked as selected ([selectedIndex], -1 for none); a
 * tap selects the swatch and passes its colour to [onColorSelected].
 */
class ColorAdapter(
    private val colors: Array<WidgetColor>,
    private var selectedIndex: Int,
    private val onColorSelected: (Int) -> Unit
) : RecyclerView.Adapter<ColorAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.color_chooser_circle, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.panel.setColor(colors[position].color)
        // Resource 0 clears the check image on unselected swatches.
        holder.check.setImageResource(if (position == selectedIndex) R.drawable.color_chooser_preset_checked else 0)
        holder.itemView.setOnClickListener {
            // Reads the position at click time rather than the bound one, since rows can move;
            // NO_POSITION means the holder is no longer tied to a row.
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            selectedIndex = index
            notifyDataSetChanged()
            onColorSelected(colors[index].color)
        }
    }

    override fun getItemCount(): Int = colors.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val panel: ColorPanelView = view.findViewById(R.id.color_chooser_panel_view)
        val check: ImageView = view.findViewById(R.id.color_chooser_image_view)
    }
}
