/*
 * Loads the choice list once, on a TaskRunner thread when the view model is created, and posts it;
 * observers see no value until then.
 */
package hu.lorvaza.newsfeedlauncher.customization

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.icons.IconPackItem

/**
 * The choices for one app's icon: the global icon, the app's own icon (default), then the
 * installed icon packs.
 */
class IconPackChooserViewModel(application: Application) : AndroidViewModel(application) {

    private val packs = MutableLiveData<List<IconPackItem>>()

    fun getPacks(): LiveData<List<IconPackItem>> = packs

    init {
        TaskRunner.execute(Runnable {
            val app = getApplication<NewsFeedApplication>()
            val global = IconPackItem(app.getString(R.string.global), "global", null)
            val default = IconPackItem(app.getString(R.string.default_iconpack_title), "default", null)
            // The two fixed entries, tagged "global" and "default", always come before the packs
            // the manager finds.
            packs.postValue(listOf(global, default) + app.iconPackManager.getIconPacks())
        })
    }
}
