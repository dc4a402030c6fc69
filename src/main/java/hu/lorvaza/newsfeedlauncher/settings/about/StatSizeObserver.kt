package hu.lorvaza.newsfeedlauncher.settings.about

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Writes a new size into the pair and keeps the count, for example (7, 120) becomes (7, 300) when
 * 300 arrives.
 */
internal class StatSizeObserver(
    private val liveData: MediatorLiveData<Pair<Long, Long>>
) : Observer<Long> {
    override fun onChanged(value: Long) {
        // keep the other value, 0 when nothing was set yet
        val current = liveData.value

        val count = current?.first ?: 0L
        liveData.value = count to value
    }
}
