package hu.lorvaza.newsfeedlauncher.settings.calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Tells the parts of the launcher that show calendar events whether the calendar is on: they
 * observe calendarEnabled, which the calendar settings screen updates.
 */
class CalendarController(enabled: Boolean) {
    private val enabledData = MutableLiveData(enabled)

    val calendarEnabled: LiveData<Boolean> get() = enabledData

    fun onCalendarEnabledChanged(enabled: Boolean) {
        enabledData.postValue(enabled)
    }
}
