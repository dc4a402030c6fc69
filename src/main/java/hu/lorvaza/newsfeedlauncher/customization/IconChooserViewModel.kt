/*
 * Keeps one icon pack's drawable names in memory and rebuilds the grid rows whenever the pack or
 * the search text changes. setIconPack loads on a TaskRunner thread and setFilter runs on the
 * caller's thread. Both end in publish, which posts a new State.
 */
package hu.lorvaza.newsfeedlauncher.customization

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.TaskRunner

/**
 * The icons of one icon pack (the drawables its appfilter names), under a header per first letter,
 * filtered by the search text.
 */
class IconChooserViewModel(application: Application) : AndroidViewModel(application) {

    /** The grid's rows (IconHeaderItem and IconResource) and whether they are still loading. */
    class State(val loading: Boolean, val items: List<Any>)

    private val icons = MutableLiveData(State(true, emptyList()))
    private var all: List<IconResource> = emptyList()
    private var filter: String? = null

    fun getIcons(): LiveData<State> = icons

    fun setIconPack(packPackage: String) {
        TaskRunner.execute(Runnable {
            val manager = getApplication<NewsFeedApplication>().iconPackManager
            // String's natural order is case-sensitive, so "Zoo" sorts before "apple".
            all = manager.getDrawableNames(packPackage).sorted().map { IconResource(packPackage, it) }
            publish()
        })
    }

    fun setFilter(text: String?) {
        filter = text
        publish()
    }

    fun getDrawable(icon: IconResource): Drawable? =
        getApplication<NewsFeedApplication>().iconPackManager.getDrawable(icon.packageName, icon.resourceName)

    private fun publish() {
        val text = filter
        // A null or empty filter shows every icon; otherwise matching ignores case, so "CAM"
        // matches "camera".
        val shown = if (text.isNullOrEmpty()) all else all.filter { it.resourceName.contains(text, true) }
        val items = ArrayList<Any>()
        // groupBy keeps the sorted order, so "Apple", "arrow", "bell" become rows A, Apple, arrow,
        // B, bell; an empty name gets an empty header.
        for ((letter, group) in shown.groupBy { it.resourceName.take(1).uppercase() }) {
            items.add(IconHeaderItem(letter))
            items.addAll(group)
        }
        // postValue lets both the background load and the caller's thread publish.
        icons.postValue(State(false, items))
    }
}
