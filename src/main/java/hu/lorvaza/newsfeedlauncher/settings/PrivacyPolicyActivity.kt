/*
 * Shows the privacy policy as HTML with links that can be tapped. The raw resource is read and
 * parsed off the main thread through TaskRunner, and the result is posted back to the UI thread to
 * set the text view.
 */
package hu.lorvaza.newsfeedlauncher.settings

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.utils.LicenceReader
import java.lang.ref.WeakReference

class PrivacyPolicyActivity : BaseSettingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = findViewById<AppCompatTextView>(R.id.actionBarTitle)
        title.setText(R.string.privacy_policy_title)

        val text = findViewById<TextView>(R.id.text)
        text.linksClickable = true
        // LinkMovementMethod makes the URL spans in the parsed HTML respond to taps.
        text.movementMethod = LinkMovementMethod.getInstance()

        // The view is held weakly so the background task does not keep it alive. If the view has
        // been collected before the post runs, the text is not set.
        val viewReference = WeakReference(text)
        // Parse the policy in the background, then show it on the main thread
        TaskRunner.execute {
            val input = resources.openRawResource(R.raw.privacy_policy)
            val licenceHtml = HtmlCompat.fromHtml(LicenceReader.read(input), HtmlCompat.FROM_HTML_MODE_LEGACY)
            TaskRunner.runOnUiThread {
                (viewReference.get() as AppCompatTextView?)?.text = licenceHtml
            }
        }
    }
}
