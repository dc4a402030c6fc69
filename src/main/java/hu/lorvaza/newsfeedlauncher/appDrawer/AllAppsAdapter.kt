/*
 * Extends the drawer's grid adapter with no fragment and white labels, so the base class adds no
 * launch or long-press handling. Instead, each bind sets a click listener that flips the app's
 * hidden flag in LauncherAppsProvider. It then rebinds only that item, so its dimming follows.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.graphics.Color
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.LauncherAppsProvider
import hu.lorvaza.newsfeedlauncher.Main

/**
 * The hidden apps pane while the user picks which apps to hide: every app, the hidden ones
 * dimmed; a tap hides or unhides the app.
 */
class AllAppsAdapter(main: Main, private val appsProvider: LauncherAppsProvider) : AppDrawerAdapter(main, null, Color.WHITE) {

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val app = getItem(position)
        holder.appIcon.alpha = if (appsProvider.isHidden(app)) HIDDEN_ALPHA else 1f
        holder.appIcon.setOnClickListener {
            appsProvider.setHidden(app, !appsProvider.isHidden(app))
            // The position is read at tap time, not captured at bind time, because the item may
            // have moved since it was bound.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    // The grid's item animations end every view they fade in at alpha 1, which undid the dimming:
    // the list runs without them while this adapter is shown.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.itemAnimator = null
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    private companion object {
        const val HIDDEN_ALPHA = 0.4f
    }
}
