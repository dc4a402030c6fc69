/*
 * A static help screen that puts the RSS title and help text into the layout of its settings base
 * class.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.BaseSettingsActivity

/**
 * Explains what an RSS feed is and how to find a site's feed address.
 */
class RSSHelpActivity : BaseSettingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These views exist only after super.onCreate, which must have set a layout containing
        // actionBarTitle and text.
        findViewById<AppCompatTextView>(R.id.actionBarTitle).setText(R.string.about_rss)
        findViewById<TextView>(R.id.text).setText(R.string.rss_help_text)
    }
}
