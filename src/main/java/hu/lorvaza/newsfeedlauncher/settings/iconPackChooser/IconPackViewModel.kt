package hu.lorvaza.newsfeedlauncher.settings.iconPackChooser

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.icons.IconPackItem
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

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

    /** The global icon pack (the default entry when it is "default" or not installed), again on each change. */
    val iconPackInfo: Flow<IconPackItem> = AppSettings.getInstance(application).observeKeys()
        .filter { it == "icon_pack" }
        .onStart { emit("icon_pack") }
        .map {
            val app = getApplication<NewsFeedApplication>()
            val packName = AppSettings.getInstance(app).iconPackName
            app.iconPackManager.getIconPacks().firstOrNull { it.packageName == packName }
                ?: IconPackItem(app.getString(R.string.default_iconpack_title), "default", null)
        }
        .flowOn(Dispatchers.IO)
}
