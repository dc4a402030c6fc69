/*
 * Drives the top-level settings screen: it wires click handling for eight keyed preferences, and
 * each click either starts an external intent or reopens SettingsActivity with a screen identifier
 * in the "PREF_FRAGMENT" extra. It also keeps two summaries current. The "p_twitter" summary is
 * refreshed on every resume from the active account. The "p_youtube" summary is read once when the
 * view is created and then updated by a listener on the "youtube" preferences file. Listeners
 * attached in onViewCreated must be detached in onDestroyView. Async blocks reach the fragment
 * through WeakReferences, so they skip their UI update once it is gone.
 */
package hu.lorvaza.newsfeedlauncher.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import hu.lorvaza.newsfeedlauncher.BasePreferenceFragment
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.twitter.TwitterAccount
import hu.lorvaza.twitter.TwitterManager
import java.lang.ref.WeakReference

class MainPreferenceFragment : BasePreferenceFragment(), Preference.OnPreferenceClickListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Registered on the default shared preferences in onViewCreated, then unregistered and set to
     * null in onDestroyView.
     */
    private var youtubeListener: YoutubePreferenceListener? = YoutubePreferenceListener(this)

    /**
     * Assigned inside the async block of onViewCreated when the "youtube" file is opened, and kept
     * so onDestroyView can unregister this fragment from that same instance.
     */
    private var youtubePreferences: SharedPreferences? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val ctx = preference.context
        val res = ctx.resources

        // Keys not listed here fall through and do nothing. Every key handled here is also wired
        // in onViewCreated.
        when (preference.key) {
            "contact_support" -> {
                val activity = requireActivity()
                // The URI is the concatenation of two string resources, the mail link followed by
                // the subject.
                val mailIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(
                        res.getString(R.string.mail_link) +
                                res.getString(R.string.support_mail_subject)
                    )
                }
                val mailComponent = mailIntent.resolveActivity(ctx.packageManager)
                // If the intent resolves only to this component, it is treated the same as no
                // handler and the error dialog is shown instead of starting the activity.
                val fallbackComponent = ComponentName.unflattenFromString("com.android.fallback/.Fallback")
                // Checking before startActivity avoids the exception that starting an unresolvable
                // intent would throw.
                if (mailComponent == null || mailComponent == fallbackComponent) {
                    AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, DismissClickListener)
                        .setTitle(R.string.cant_start_mail_program)
                        .setMessage(R.string.cant_start_mail_program_details)
                        .show()
                } else {
                    startActivity(mailIntent)
                }
            }
            "say_thanks" -> {
                val intent =
                    Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(res.getString(R.string.play_store_link)) }
                startActivity(intent)
            }
            "pref_style_open" -> {
                // Each settings branch below builds the same kind of intent and differs only in
                // the identifier string stored under "PREF_FRAGMENT".
                val intent = Intent(ctx, SettingsActivity::class.java).apply {
                    putExtra(
                        "PREF_FRAGMENT",
                        "PREF_FRAGMENT_STYLE"
                    )
                }
                startActivity(intent)
            }
            "pref_icon_open" -> {
                val intent = Intent(
                    ctx,
                    SettingsActivity::class.java
                ).apply {
                    putExtra(
                        "PREF_FRAGMENT",
                        "PREF_FRAGMENT_ICON"
                    )
                }
                startActivity(intent)
            }
            "pref_wallpaper_open" -> {
                val intent = Intent(
                    ctx,
                    SettingsActivity::class.java
                ).apply {
                    putExtra(
                        "PREF_FRAGMENT",
                        "PREF_FRAGMENT_WALLPAPER"
                    )
                }
                startActivity(intent)
            }
            "pref_newsfeed_open" -> {
                val intent =
                    Intent(
                        ctx,
                        SettingsActivity::class.java
                    ).apply {
                        putExtra(
                            "PREF_FRAGMENT",
                            "PREF_NEWSFEED"
                        )
                    }
                startActivity(intent)
            }
            "desktop_open" -> {
                val intent =
                    Intent(
                        ctx,
                        SettingsActivity::class.java
                    ).apply {
                        putExtra(
                            "PREF_FRAGMENT",
                            "PREF_FRAGMENT_DESKTOP"
                        )
                    }
                startActivity(intent)
            }
            "calendar_open" -> {
                val intent = Intent(
                    ctx,
                    SettingsActivity::class.java
                ).apply {
                    putExtra(
                        "PREF_FRAGMENT",
                        "PREF_FRAGMENT_CALENDAR"
                    )
                }
                startActivity(intent)
            }
        }
        // The method returns false for every key, including the ones it acted on, so the click is
        // never reported as consumed.
        return false
    }

    private fun setTwitterSummary(text: String?) {
        this.findPreference<Preference>("p_twitter")?.apply {
            if (text != null) {
                this.summary = "@$text"
            } else {
                setSummary(R.string.twitter_summary)
            }
        }
    }

    /**
     * Unlike the twitter summary, the name is shown as is. Null falls back to the setup title
     * resource.
     */
    private fun setYoutubeSummary(text: String?) {
        this.findPreference<Preference>("p_youtube")?.apply {
            if (text != null) {
                this.summary = text
            } else {
                this.setSummary(R.string.title_youtube_setup)
            }
        }
    }

    override fun onDestroyView() {
        // This detaches the listener registered at the end of onViewCreated. It has to happen
        // before the field is set to null below, or the registered instance could no longer be
        // reached.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .unregisterOnSharedPreferenceChangeListener(this.youtubeListener)

        // unregister when destroy View
        this.findPreference<Preference>("contact_support")?.onPreferenceClickListener = null
        this.findPreference<Preference>("say_thanks")?.onPreferenceClickListener = null
        this.findPreference<Preference>("pref_style_open")?.onPreferenceClickListener = null
        this.findPreference<Preference>("pref_newsfeed_open")?.onPreferenceClickListener = null
        this.findPreference<Preference>("pref_wallpaper_open")?.onPreferenceClickListener = null
        this.findPreference<Preference>("pref_icon_open")?.onPreferenceClickListener = null
        this.findPreference<Preference>("desktop_open")?.onPreferenceClickListener = null
        this.findPreference<Preference>("calendar_open")?.onPreferenceClickListener = null

        // Stays null if the async block in onViewCreated had not yet run. In that case the safe
        // call skips the unregister.
        this.youtubePreferences?.unregisterOnSharedPreferenceChangeListener(this)
        this.youtubeListener = null

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The weak reference lets the background block avoid holding the fragment. If the fragment
        // is collected first, get() returns null and the summary update is skipped.
        val wr = WeakReference<MainPreferenceFragment?>(this)
        TaskRunner.runAsyncSafely {
            // The account lookup runs in the async block. Only the summary change is posted to the
            // UI thread, and it happens on every resume, so a change of account shows up after
            // returning to this screen.
            val twitterAccount: TwitterAccount? =
                TwitterManager.getInstance().getAccountManager().getActiveAccount()
            val twitterUserName =
                twitterAccount?.getUserName()
            TaskRunner.runOnUiThread {
                wr.get()?.let {
                    it.setTwitterSummary(twitterUserName)
                }
            }
        }
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String
    ) {
        // Every other key in the file is ignored. If the key was removed, getString returns the
        // null default and the setup title is shown again.
        if (key == "youtubeAccountName") {
            this.setYoutubeSummary(
                sharedPreferences.getString(
                    key,
                    null
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! makes each of these eight keys mandatory in R.xml.preferences. A missing key
        // throws here when the view is created.
        this.findPreference<Preference>("contact_support")!!.onPreferenceClickListener =
            this
        this.findPreference<Preference>("say_thanks")!!.onPreferenceClickListener =
            this
        this.findPreference<Preference>("pref_style_open")!!.onPreferenceClickListener =
            this
        this.findPreference<Preference>("pref_icon_open")!!.onPreferenceClickListener =
            this
        this.findPreference<Preference>("pref_wallpaper_open")!!.onPreferenceClickListener =
            this
        this.findPreference<Preference>("pref_newsfeed_open")!!.onPreferenceClickListener =
            this
        this.findPreference<Preference>("desktop_open")!!.onPreferenceClickListener =
            this
        this.findPreference<Preference>("calendar_open")!!.onPreferenceClickListener =
            this

        PreferenceManager.getDefaultSharedPreferences(view.context)
            .registerOnSharedPreferenceChangeListener(this.youtubeListener)

        val wr = WeakReference<MainPreferenceFragment?>(this)
        // Opening the "youtube" file and reading it happen in the async block. Registering this
        // fragment there means later changes to the account name reach onSharedPreferenceChanged.
        TaskRunner.runAsyncSafely {
            wr.get()?.let { thisRef ->
                thisRef.activity?.let { activity ->
                    val youtubePreferences = activity.getSharedPreferences(
                        "youtube",
                        Context.MODE_PRIVATE
                    )?.also {
                        thisRef.youtubePreferences = it
                        it.registerOnSharedPreferenceChangeListener(this@MainPreferenceFragment)
                    }
                    // The current stored name is read once here. After that, updates arrive only
                    // through the change listener.
                    val name = youtubePreferences?.getString("youtubeAccountName", null)

                    // When no name is stored, nothing is posted and the summary keeps the value
                    // from the XML resource.
                    if (name != null) {
                        // account name is stored - update UI
                        TaskRunner.runOnUiThread {
                            wr.get()?.let {
                                it.setYoutubeSummary(name)
                            }
                        }
                    }
                }
            }
        }
    }

}
