/*
 * Bottom dialog with a vertical seek bar for the news feed background transparency, shown as
 * opacity, which is 100 minus the stored value. TransparencyProgressListener writes each seek bar
 * change straight to AppSettings and updates the value text. On dismiss the dialog broadcasts a
 * setting-changed event and notifies its listener. onStop notifies the listener too, so the host's
 * summary is refreshed however the dialog closes. The listener and the seek bar callback are
 * cleared in onDestroyView.
 */
package hu.lorvaza.newsfeedlauncher.settings.style

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import hu.lorvaza.newsfeedlauncher.BottomDialogFragment
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.layouts.VerticalSeekBar
import hu.lorvaza.newsfeedlauncher.settings.AppFlags
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import java.lang.ref.WeakReference
import java.text.MessageFormat

class TransparencyDialogFragment : BottomDialogFragment() {

    /**
     * The layout must contain the seekBar and value ids that onViewCreated looks up.
     */
    override val contentLayoutId: Int = R.layout.transparency_dialog

    interface TransparencyListener {
        fun onTransparencyChanged()
    }

    /**
     * Set through setListener before the dialog is shown; it is not kept in saved state.
     */
    private var listener: TransparencyListener? = null

    override fun dismiss() {
        val context = requireContext()
        // The broadcast is sent before super.dismiss, while requireContext still has a context.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("app.BroadcastEvent.TYPE_SETTING_CHANGED").putExtra(
                "setting",
                "news_feed_background_transparency"
            )
        )
        // The listener can run here and again in onStop; it only recomputes a summary, so a
        // repeated call gives the same result.
        listener?.onTransparencyChanged()
        super.dismiss()
    }

    override fun onDestroyView() {
        // The seek bar callback is removed so it no longer writes settings once the view is gone.
        view?.findViewById<VerticalSeekBar>(R.id.seekBar)?.setOnSeekBarChangeListener(
            null
        )
        listener = null
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        listener?.onTransparencyChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val appSettings = AppSettings.getInstance(context)

        if (AppFlags.SUPPORTS_SEEKBAR_MIN) {
            requireView().findViewById<VerticalSeekBar>(R.id.seekBar).setMin(0)
        }

        requireView().findViewById<VerticalSeekBar>(R.id.seekBar).max = 100

        // A stored transparency of 25 gives a progress of 75 and the text "75 %".
        val progress = 100 - appSettings.getNewsFeedBackgroundTransparency()
        requireView().findViewById<VerticalSeekBar>(R.id.seekBar).progress = (progress)
        requireView().findViewById<AppCompatTextView>(R.id.value).text =
            MessageFormat.format("{0} %", progress)

        // A weak reference is used so the seek bar listener does not keep the text view alive
        // after the view is destroyed.
        val textWeakRef: WeakReference<AppCompatTextView> =
            WeakReference<AppCompatTextView>(requireView().findViewById(R.id.value))
        requireView().findViewById<VerticalSeekBar>(R.id.seekBar)
            .setOnSeekBarChangeListener(TransparencyProgressListener(textWeakRef))
    }

    fun setListener(listener: TransparencyListener) {
        this.listener = listener
    }
}
