/*
 * Grid adapter over one WallpaperFolder. Positions run through its sub-folders first and then its
 * files, and each cell loads a single picture with Glide. setFolder swaps the folder and refreshes
 * the grid; with no folder the grid is empty.
 */
package hu.lorvaza.newsfeedlauncher.wallpapers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.wallpapers.WallpaperScanner.WallpaperFolder
import java.io.File

/**
 * The image browser's grid: the sub-folders of the folder (titled, with their first picture), then
 * its pictures. getItem gives a WallpaperFolder or a File.
 */
class WallpaperGridAdapter : BaseAdapter() {
    private var folder: WallpaperFolder? = null

    fun setFolder(folder: WallpaperFolder?) {
        this.folder = folder
        notifyDataSetChanged()
    }

    /**
     * Example: 3 sub-folders and 5 files give 8 cells.
     */
    override fun getCount(): Int = folder?.let { it.getSubFolderCount() + it.getFileCount() } ?: 0

    override fun getItem(position: Int): Any {
        // Requires a folder. The grid asks for items only while getCount is positive, which needs
        // one.
        val folder = folder!!
        val folders = folder.getSubFolderCount()
        // With 3 sub-folders, position 4 gives file 1.
        return if (position < folders) folder.getSubFolder(position) else folder.getFile(position - folders)
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled cell when one is given. Every field is set below, so nothing from the
        // cell's previous item survives.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.image_browser_item, parent, false)
        val image = view.findViewById<ImageView>(R.id.image)
        val title = view.findViewById<TextView>(R.id.title)
        val item = getItem(position)
        val picture: File?
        if (item is WallpaperFolder) {
            // Visibility is set in both branches because a recycled cell may come from the other
            // kind of item.
            title.visibility = View.VISIBLE
            title.text = File(item.getPath()).name
            // The cover may be null, as the File? type allows.
            picture = item.cover
        } else {
            title.visibility = View.GONE
            picture = item as File
        }
        // A new load into the same ImageView cancels its previous one, so a recycled cell does not
        // later show the old picture.
        Glide.with(image).load(picture).centerCrop().into(image)
        return view
    }
}
