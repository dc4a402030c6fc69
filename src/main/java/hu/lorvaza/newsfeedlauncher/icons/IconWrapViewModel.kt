/*
 * Backs the icon wrap screen through state. load publishes Loading, then either Success with the
 * apps to wrap and their stored or default scales, or Error. resetAll wipes the scales, empties
 * IconCache, tells icon views to redraw and loads again, so the list shows the defaults.
 */
package hu.lorvaza.newsfeedlauncher.icons

import android.app.Application
import android.content.Intent
import android.graphics.drawable.AdaptiveIconDrawable
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import hu.lorvaza.newsfeedlauncher.LoadState
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.models.AppModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** One app with a non-adaptive icon and its wrap setting. */
class IconWrapItem(val app: AppModel, val config: IconWrapConfig)

/** The apps whose icons are wrapped (non-adaptive ones) with their wrap scales; reset of all. */
class IconWrapViewModel(application: Application) : AndroidViewModel(application) {
    private val launcher = application as NewsFeedApplication
    private val mutableState = MutableStateFlow<LoadState<List<IconWrapItem>>>(LoadState.Loading)
    val state: StateFlow<LoadState<List<IconWrapItem>>> = mutableState

    init {
        // Loading begins as soon as the model is created.
        load()
    }

    private fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            mutableState.value = LoadState.Loading
            mutableState.value = try {
                val repository = launcher.iconWrapRepository
                // Below API 26 every app is listed. From 26 on, only apps whose app model icon is
                // not adaptive are listed; the check looks at that icon only.
                LoadState.Success(launcher.appsProvider.getApps()
                    .filter { Build.VERSION.SDK_INT < 26 || it.icon !is AdaptiveIconDrawable }
                    .map { IconWrapItem(it, repository.get(IconCache.createKey(it))) })
            } catch (e: Exception) {
                // An exception without a message falls back to its toString, so Error always
                // carries text.
                LoadState.Error(e.message ?: e.toString())
            }
        }
    }

    /** Every app back to the default wrap scale; the icons are drawn again. */
    fun resetAll() {
        viewModelScope.launch(Dispatchers.IO) {
            // Scales are wiped before the cache is cleared, so icons rebuilt after the broadcast
            // read the default.
            launcher.iconWrapRepository.resetAll()
            launcher.iconCache.clear()
            LocalBroadcastManager.getInstance(launcher).sendBroadcast(Intent("app.BroadcastEvent.TYPE_ICON_PACK_CHANGED"))
            load()
        }
    }
}
