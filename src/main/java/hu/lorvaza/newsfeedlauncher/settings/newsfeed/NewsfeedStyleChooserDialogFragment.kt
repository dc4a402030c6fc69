/*
 * Shows a bottom dialog for picking the newsfeed layout, "LINEAR" or "STAGGERED". Settings are
 * fetched in onAttach, before any view exists. Tapping a row stores the style, syncs the radio
 * buttons and dismisses the dialog.
 */
package hu.lorvaza.newsfeedlauncher.settings.newsfeed

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import hu.lorvaza.newsfeedlauncher.BottomDialogFragment
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

class NewsfeedStyleChooserDialogFragment : BottomDialogFragment() {

    /**
     * Assigned in onAttach. Reading it before attachment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settings: AppSettings

    /**
     * Checks the radio matching the stored style. Any other value leaves both radios unchecked.
     */
    private fun updateRadioButtons() {
        val style = settings.getLayoutStyle()
        requireView().findViewById<AppCompatRadioButton>(R.id.styleSpan1Radio).isChecked =
            style == "LINEAR"
        requireView().findViewById<AppCompatRadioButton>(R.id.styleSpan2Radio).isChecked =
            style == "STAGGERED"
    }

    override val contentLayoutId: Int = R.layout.settings_news_feed_style_chooser

    override fun onAttach(context: Context) {
        super.onAttach(context)
        settings = AppSettings.getInstance(context)
    }

    override fun onDestroyView() {
        // The view may already be null at this point, hence the safe calls.
        view?.findViewById<ConstraintLayout>(R.id.styleSpan1)?.setOnClickListener(null)
        view?.findViewById<ConstraintLayout>(R.id.styleSpan2)?.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ConstraintLayout>(R.id.styleSpan1).setOnClickListener {
            settings.setLayoutStyle("LINEAR")
            updateRadioButtons()
            dismiss()
        }

        view.findViewById<ConstraintLayout>(R.id.styleSpan2).setOnClickListener {
            settings.setLayoutStyle("STAGGERED")
            updateRadioButtons()
            dismiss()
        }

        // Sets the initial radio state from the stored style before any click happens.
        updateRadioButtons()
    }

}
