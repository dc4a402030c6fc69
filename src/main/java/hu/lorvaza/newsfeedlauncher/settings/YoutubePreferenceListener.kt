/*
 * Forwards each preference change to the root settings fragment while that fragment still exists.
 */
package hu.lorvaza.newsfeedlauncher.settings

import android.content.SharedPreferences
import java.lang.ref.WeakReference

/**
 * Passes SharedPreferences changes on to the root settings screen, which shows the YouTube
 * account; held weakly so a registered listener does not keep the fragment alive.
 */
internal class YoutubePreferenceListener(fragment: MainPreferenceFragment) :
    SharedPreferences.OnSharedPreferenceChangeListener {

    private val fragmentRef = WeakReference(fragment)

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // After the fragment is collected, get() returns null and the change is ignored.
        fragmentRef.get()?.onSharedPreferenceChanged(sharedPreferences, key)
    }
}
