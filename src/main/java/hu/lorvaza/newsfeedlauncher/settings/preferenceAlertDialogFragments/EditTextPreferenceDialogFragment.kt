/*
 * Subclasses the AndroidX edit-text preference dialog to restyle its AlertDialog on every resume.
 * newInstance builds it for a preference key.
 */
package hu.lorvaza.newsfeedlauncher.settings.preferenceAlertDialogFragments

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreferenceDialogFragmentCompat
import hu.lorvaza.newsfeedlauncher.DialogStyler

class EditTextPreferenceDialogFragment : EditTextPreferenceDialogFragmentCompat() {

    override fun onResume() {
        val dialog = dialog!! as AlertDialog
        // Styling runs before super.onResume. The !! cast throws if the dialog is absent or not an
        // AlertDialog.
        DialogStyler.style(dialog)
        super.onResume()
    }

    companion object {
        fun newInstance(key: String): EditTextPreferenceDialogFragment {
            val fragment = EditTextPreferenceDialogFragment()
            val bundle = Bundle(1)
            // The AndroidX base dialog reads the "key" argument to find its preference.
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }
}
