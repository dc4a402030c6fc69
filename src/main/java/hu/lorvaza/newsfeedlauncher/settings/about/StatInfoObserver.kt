/*
 * Forwards each combined (count, size) pair from the mediator to the fragment's setStatInfo, which
 * rewrites the preference's summary.
 */
package hu.lorvaza.newsfeedlauncher.settings.about

import androidx.lifecycle.Observer
import androidx.preference.Preference

internal class StatInfoObserver(
    private val preference: Preference,
    private val fragment: AboutPreferenceFragment
) : Observer<Pair<Long, Long>> {
    override fun onChanged(stats: Pair<Long, Long>) {
        fragment.setStatInfo(preference, stats.first, stats.second)
    }
}
