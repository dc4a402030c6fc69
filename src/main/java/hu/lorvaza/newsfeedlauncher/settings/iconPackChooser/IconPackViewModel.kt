package hu.lorvaza.newsfeedlauncher.settings.iconPackChooser

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.icons.IconPackItem

/** The icon packs to choose from: the apps' own icons (default) first, then the installed packs. */
class IconPackViewModel(application: Application) : AndroidViewModel(application) {

    private val packs = MutableLiveData<List<IconPackItem>>()

    val iconPacks: LiveData<List<IconPackItem>>
        get() = packs

    init {
        TaskRunner.execute(Runnable {
            val app = getApplication<NewsFeedApplication>()
            val default = IconPackItem(app.getString(R.string.default_iconpack_title), "default", null)
            packs.postValue(listOf(default) + app.iconPackManager.getIconPacks())
        })
    }
}
