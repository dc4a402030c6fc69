/*
 * Adds DialogStyler styling on each resume to the AndroidX multi-select list preference dialog. A
 * factory creates the dialog for a given preference key.
 */
package hu.lorvaza.newsfeedlauncher.settings.preferenceAlertDialogFragments

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.MultiSelectListPreferenceDialogFragmentCompat
import hu.lorvaza.newsfeedlauncher.DialogStyler

class MultiSelectListPreferenceDialogFragment : MultiSelectListPreferenceDialogFragmentCompat() {

    override fun onResume() {
        // The !! cast fails if the dialog is missing or not an AlertDialog. Styling precedes the
        // superclass onResume.
        val dialog = dialog!! as AlertDialog
        DialogStyler.style(dialog)
        super.onResume()
    }

    companion object {
        /**
         * The declared return type is the AndroidX base class, although the instance is this
         * subclass. The base reads the "key" argument to locate its preference.
         */
        fun newInstance(key: String): MultiSelectListPreferenceDialogFragmentCompat {
            val compat = MultiSelectListPreferenceDialogFragment()
            val bundle = Bundle(1)
            bundle.putString("key", key)
            compat.arguments = bundle
            return compat
        }
    }
}
