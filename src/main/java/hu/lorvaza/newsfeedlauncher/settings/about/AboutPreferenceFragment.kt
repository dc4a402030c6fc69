/*
 * Builds the about screen. It counts taps on the version entry to show a snackbar, binds the
 * crash-reporting switch, and formats a version summary from a fixed timestamp in GMT. It also
 * shows a live entry count and size. The count and size come from two LiveData sources merged by a
 * MediatorLiveData, whose source observers each keep the other half of a (count, size) pair.
 * StatInfoObserver then writes that pair into the summary through setStatInfo.
 */
package hu.lorvaza.newsfeedlauncher.settings.about

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MediatorLiveData
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import hu.lorvaza.newsfeedlauncher.BasePreferenceFragment
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.showSnackbar
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

class AboutPreferenceFragment : BasePreferenceFragment(), Preference.OnPreferenceClickListener {

    /**
     * Lives as long as the fragment instance and is never reset. The snackbar appears on the sixth
     * tap and on every tap after it.
     */
    private var tapCount: Int = 0

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_about)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        if ("version_information" == preference.key) {
            this.tapCount++

            if (this.tapCount > 5) {
                listView.showSnackbar(R.string.easter_egg)
            }
        }
        return false
    }

    override fun onDestroyView() {
        val preferenceManager =
            this.preferenceManager
        val versionInfoButton =
            preferenceManager.findPreference<Preference>("version_information")
        // Detaches the click listener attached in onViewCreated.
        versionInfoButton?.setOnPreferenceClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()

        val headerLayout = activity.findViewById<ViewGroup>(R.id.headerLayout)
        listView.addOnScrollListener(HeaderScrollListener(headerLayout))

        val preferenceManager =
            this.preferenceManager

        val crashReportSwitch =
            preferenceManager.findPreference<SwitchPreference>("crash_reporting")

        crashReportSwitch?.let {
            CrashReporting.instance.bindSwitch(it)
        }

        val resources = view.resources

        val versionInfoButton =
            preferenceManager.findPreference<Preference>("version_information")
        versionInfoButton?.let {
            // A fixed epoch-millisecond value, formatted with the default DateFormat in GMT
            // whatever the device's zone, with " GMT" appended.
            val buildDate = Date(1585682963540L)
            val dateFormat = DateFormat.getInstance()
            dateFormat.timeZone =
                TimeZone.getTimeZone("GMT")
            val dateText = "${dateFormat.format(buildDate.time)} GMT"

            val infoFormatter =
                resources.getString(R.string.version_info_summary)
            // The version string and the date text fill the resource's placeholders in that order.
            val infoText = String.format(infoFormatter, "7.1.488.beta", dateText)

            it.summary = infoText
            it.setOnPreferenceClickListener(this)
        }

        val dbSizeAndCountButton = preferenceManager.findPreference<Preference>("stat_information")

        dbSizeAndCountButton?.let {
            val context = it.context
            val app =
                context.applicationContext as NewsFeedApplication
            val feedDB =
                app.feedRepository

            // Shows zero for both values until the LiveData sources first emit.
            setStatInfo(it, 0, 0)

            val countLiveData =
                feedDB.entryDao().getCountLiveData()
            val sizeLiveData =
                feedDB.feedDao().getSizeLiveData()

            // Each source observer replaces only its own half of the pair and takes the other half
            // from the current value, or 0 if there is none yet. For example, count 5 arriving
            // before any size gives (5, 0).
            val statLiveData = MediatorLiveData<Pair<Long, Long>>().apply {
                addSource(
                    countLiveData,
                    StatCountObserver(liveData = this)
                )

                addSource(
                    sizeLiveData,
                    StatSizeObserver(liveData = this)
                )
            }

            // Tied to viewLifecycleOwner, so updates stop when the view is destroyed, with no
            // manual removal needed.
            statLiveData.observe(
                viewLifecycleOwner,
                StatInfoObserver(
                    preference = it,
                    fragment = this
                )
            )
        }
    }

    internal fun setStatInfo(preference: Preference, count: Long, size: Long) {
        val infoFormatter = resources.getString(R.string.stat_info)
        // The count is passed before the size, matching the order of the placeholders in
        // R.string.stat_info.
        val infoText = String.format(infoFormatter, count, size)
        preference.summary = infoText
    }

}
