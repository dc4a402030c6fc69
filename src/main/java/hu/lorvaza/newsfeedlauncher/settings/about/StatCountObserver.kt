package hu.lorvaza.newsfeedlauncher.settings.about

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Writes a new entry count into the pair and keeps the size, for example (5, 120) becomes (7, 120)
 * when 7 arrives.
 */
internal class StatCountObserver(
    private val liveData: MediatorLiveData<Pair<Long, Long>>
) : Observer<Long> {
    override fun onChanged(value: Long) {
        // keep the other value, 0 when nothing was set yet
        val current = liveData.value

        val size = current?.second ?: 0L
        liveData.value = value to size
    }
}
