package hu.lorvaza.newsfeedlauncher

import androidx.preference.PreferenceFragmentCompat

/**
 * Base of the settings screens: a PreferenceFragmentCompat whose preferences live in the default
 * SharedPreferences that AppSettings reads and broadcasts.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat()
