package hu.lorvaza.newsfeedlauncher.settings.style

import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import java.lang.ref.WeakReference
import java.text.MessageFormat

/**
 * Saves every seek bar change, whether from the user or from code, and mirrors it as a percentage
 * label.
 */
class TransparencyProgressListener internal constructor(
    private val textReference: WeakReference<AppCompatTextView>
) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val context = seekBar.context
        val appSettings = AppSettings.getInstance(context)
        // The progress is the opacity the dialog shows (100 minus the stored value), so the
        // transparency stored is 100 minus the progress.
        appSettings.setNewsFeedBackgroundTransparency(100 - progress)

        textReference.get()?.let {
            it.text = MessageFormat.format("{0} %", progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
