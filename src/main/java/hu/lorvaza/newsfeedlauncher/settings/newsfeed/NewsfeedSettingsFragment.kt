/*
 * Hosts the newsfeed section of the settings screen. onCreatePreferences loads the preference tree
 * from XML. onViewCreated then binds summaries, installs change and click listeners, and registers
 * for setting-changed broadcasts. onDestroyView undoes the registration and clears the change
 * listeners. Broadcasts from elsewhere drive two follow-ups: a layout style change refreshes the
 * list so the layout summary is recomputed, and enabling readability schedules a sync.
 */
package hu.lorvaza.newsfeedlauncher.settings.newsfeed

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import hu.lorvaza.newsfeedlauncher.BasePreferenceFragment
import hu.lorvaza.newsfeedlauncher.BroadcastEventReceiver
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.newsFeed.ScheduledSync
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.settings.SettingsActivity

class NewsfeedSettingsFragment : BasePreferenceFragment(),
    BroadcastEventReceiver.BroadcastEventListener {

    /**
     * This fragment is the listener. The receiver is registered in onViewCreated and unregistered
     * in onDestroyView, so it only delivers while a view exists.
     */
    private val broadcastHelper = BroadcastEventReceiver(this)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_newsfeed)
    }

    override fun onDestroyView() {
        val context = requireContext()
        broadcastHelper.unregister(context)
        // Clears the change listeners set in onViewCreated. The ?. lookups skip any preference
        // that is no longer found.
        styleModePreference()?.onPreferenceChangeListener = null
        layoutStylePreference()?.onPreferenceChangeListener = null
        picsOnlyPreference()?.onPreferenceChangeListener = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! lookups mean a key missing from the XML throws NullPointerException when the view
        // is created.
        val updateFrequency = findPreference<Preference>("update_frequency")!!
        SettingsActivity.bindSummary(updateFrequency)

        val syncHistory = findPreference<Preference>("sync_history")!!
        SettingsActivity.bindSummary(syncHistory)

        val cardRadius = cardRadiusPreference()!!
        SettingsActivity.bindSummary(cardRadius)

        // The card radius is only editable when the card style is selected
        val context = cardRadius.context
        // This is checked once per view creation. Nothing in this fragment re-evaluates it when
        // the card style changes later.
        cardRadius.isEnabled = AppSettings.getInstance(context).getCardStyle() == "card"

        val styleModePreference = styleModePreference()!!
        SettingsActivity.bindSummary(styleModePreference)
        styleModePreference.onPreferenceChangeListener = StyleSummaryProvider.create()

        val withPics = picsOnlyPreference()!!
        withPics.onPreferenceChangeListener = OnOffSummaryProvider.create()

        val styleChooser = layoutStylePreference()!!
        // Opens the style chooser on tap. Returning true marks the click as handled.
        styleChooser.onPreferenceClickListener =
            object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    val df: DialogFragment = NewsfeedStyleChooserDialogFragment()
                    val activity: FragmentActivity = requireActivity()
                    val fragmentManager = activity.supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    // An existing chooser with the same tag is removed in the same transaction
                    // that shows the new one, so repeated taps do not stack two dialogs.
                    val prev = fragmentManager.findFragmentByTag("STYLE_CHOOSER")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    df.show(ft, "STYLE_CHOOSER")
                    return true
                }
            }

        // The summary is read from AppSettings each time it is requested, so it stays stale until
        // the list is rebound by notifyListChanged.
        styleChooser.summaryProvider = LayoutSummaryProvider

        WifiSyncPreferenceBinder.bind(syncOnlyOnWifiPreference()!!)

        // Only the TYPE_SETTING_CHANGED action is subscribed, which matches the single outer
        // branch of onBroadcastReceived.
        broadcastHelper.register(
            view.context,
            arrayOf("app.BroadcastEvent.TYPE_SETTING_CHANGED")
        )
    }

    private fun cardRadiusPreference(): Preference? =
        findPreference<Preference>("pref_newsfeed_card_radius")

    private fun layoutStylePreference(): Preference? =
        findPreference<Preference>("newsfeed_layout_style")

    private fun picsOnlyPreference(): Preference? =
        findPreference<Preference>("show_news_with_pics_only")

    private fun styleModePreference(): Preference? =
        findPreference<Preference>("newsfeed_style_mode")

    private fun syncOnlyOnWifiPreference(): SwitchPreference? =
        findPreference<SwitchPreference>("sync_only_on_wifi")

    override fun onBroadcastReceived(intent: Intent) {
        when (intent.action) {
            "app.BroadcastEvent.TYPE_SETTING_CHANGED" -> {
                // The changed setting's key comes from the "setting" extra. Other keys, or a
                // missing extra, match no branch and are ignored.
                when (intent.getStringExtra("setting")) {
                    "newsfeed_layout_style" -> {
                        notifyListChanged()
                    }
                    "is_readibility_enabled" -> {
                        val context = requireContext()

                        // A sync is scheduled only when readability becomes enabled. Disabling it
                        // schedules nothing here.
                        if (AppSettings.getInstance(context).isReadibilityEnabled()) {
                            ScheduledSync.schedule(context, true)
                        }
                    }
                }
            }
        }
    }

    private fun notifyListChanged() {
        // Rebinds every row, which re-invokes summary providers such as LayoutSummaryProvider. It
        // does nothing if the adapter is null.
        listView.adapter?.notifyDataSetChanged()
    }

    /**
     * Any stored layout style other than "STAGGERED", including "LINEAR" or an unset value, yields
     * the linear label.
     */
    private object LayoutSummaryProvider : Preference.SummaryProvider<Preference> {

        override fun provideSummary(preference: Preference): CharSequence? {
            val context = preference.context
            return if (AppSettings.getInstance(context).getLayoutStyle() == "STAGGERED") {
                context.getString(R.string.staggered_layout)
            } else {
                context.getString(R.string.linear_layout)
            }
        }
    }
}
