/*
 * ListAdapter diffs each new list against the old one on a background thread using DIFF, so only
 * changed apps are rebound. Each item is an AppIcon created in code that fills the row's width.
 * The fragment becomes its listener and click handler once, at creation. Binding later only sets
 * the model and refreshes its notification state.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.fastscroll.views.FastScrollRecyclerView
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils
import hu.lorvaza.newsfeedlauncher.workspace.AppIcon

/**
 * The app drawer's grid: one AppIcon per app, in the given [textColor]. Taps and long presses go
 * to the [fragment] (launch, popup, drag); without one a tap launches the app. The fast-scroll
 * pop-up shows an app's first letter.
 */
open class AppDrawerAdapter @JvmOverloads constructor(
    context: Context,
    private val fragment: AppsGridFragment?,
    private val textColor: Int = ThemeUtils.resolveColor(context, android.R.attr.textColorPrimary)
) : ListAdapter<AppModel, AppDrawerAdapter.AppViewHolder>(DIFF), FastScrollRecyclerView.SectionedAdapter {

    class AppViewHolder(val appIcon: AppIcon) : RecyclerView.ViewHolder(appIcon)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val appIcon = AppIcon(parent.context)
        appIcon.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        appIcon.setTextColor(textColor)
        if (fragment != null) {
            appIcon.listener = fragment
            appIcon.setOnClickListener(fragment)
        }
        return AppViewHolder(appIcon)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        holder.appIcon.bindModel(getItem(position))
        holder.appIcon.refreshNotifications()
    }

    /**
     * An empty label gives an empty section name, because take(1) does not throw where first()
     * would.
     */
    override fun getSectionName(position: Int): String = getItem(position).label.take(1).uppercase()

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<AppModel>() {
            // Items are the same when the models are equal. They are unchanged when they also keep
            // the same label and the very same icon object, so a freshly loaded icon is rebound
            // even if it looks alike.
            override fun areItemsTheSame(oldItem: AppModel, newItem: AppModel): Boolean = oldItem == newItem

            override fun areContentsTheSame(oldItem: AppModel, newItem: AppModel): Boolean =
                oldItem.label == newItem.label && oldItem.icon === newItem.icon
        }
    }
}
