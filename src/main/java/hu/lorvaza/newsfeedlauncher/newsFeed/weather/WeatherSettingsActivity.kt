/*
 * Hosts the two weather settings fragments in one container and switches between them. On a first
 * start it shows the key entry or the settings screen, depending on whether a key is stored.
 * showApiKeySetup and navigateToMain do the switching, and only a key entry opened from the
 * settings screen goes on the back stack.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.settings.weather.WeatherSettingsKeyFragment
import hu.lorvaza.newsfeedlauncher.settings.weather.WeatherSettingsWrapper

/**
 * The weather settings: the API key entry (WeatherSettingsKeyFragment) until a key is set, then the
 * weather settings screen (WeatherSettingsWrapper), from which a new key can be set.
 */
class WeatherSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that the views inflated afterwards use it.
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_weather_activity)
        // After recreation the fragment manager restores the fragment that was shown; adding
        // another here would stack a second one.
        if (savedInstanceState == null) {
            if (AppSettings.getInstance(this).weatherApiKey.isNullOrEmpty()) {
                showApiKeySetup(false)
            } else {
                navigateToMain(false)
            }
        }
    }

    /**
     * Shows the key entry; with [addToBackStack] (a new key asked from the settings screen) Back
     * returns to the settings screen.
     */
    fun showApiKeySetup(addToBackStack: Boolean) {
        show(WeatherSettingsKeyFragment(), KEY_FRAGMENT_TAG, addToBackStack)
    }

    /**
     * Shows the settings screen; after a key was entered ([keyEntered]) the key entry is left:
     * popped when it was opened from the settings screen, replaced otherwise.
     */
    fun navigateToMain(keyEntered: Boolean) {
        val fragmentManager = supportFragmentManager
        // Example: a first start without a key shows the entry with no back stack, so after the
        // key is entered the count is 0 and the settings screen replaces the entry. From the
        // settings screen, showApiKeySetup(true) makes the count 1, and after entry popBackStack
        // brings the settings screen back.
        if (keyEntered && fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        } else {
            show(WeatherSettingsWrapper(), MAIN_FRAGMENT_TAG, false)
        }
    }

    private fun show(fragment: Fragment, tag: String, addToBackStack: Boolean) {
        supportFragmentManager.beginTransaction().apply {
            // commit is asynchronous, so the new fragment is attached after this method returns.
            replace(R.id.weather_container, fragment, tag)
            if (addToBackStack) addToBackStack(tag)
        }.commit()
    }

    private companion object {
        const val KEY_FRAGMENT_TAG = "W_KEY_FRAGMENT"
        const val MAIN_FRAGMENT_TAG = "W_MAIN_FRAGMENT"
    }
}
