/*
 * Shows the bundled open-source licences. After the base settings activity sets up, it titles the
 * header and fills the text view with the raw licences resource, read through LicenceReader.
 */
package hu.lorvaza.newsfeedlauncher.settings

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.utils.LicenceReader

class OpenSourceLicencesActivity : BaseSettingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = findViewById<AppCompatTextView>(R.id.actionBarTitle)
        title.setText(R.string.licences)

        val text = findViewById<TextView>(R.id.text)
        // The text is read on the main thread and shown as plain text, with no HTML parsing.
        val input = resources.openRawResource(R.raw.licences)
        text.text = LicenceReader.read(input)
    }
}
