/*
 * Wraps the AndroidX list preference dialog so that DialogStyler restyles its AlertDialog on each
 * resume. The class is open, so it can be subclassed.
 */
package hu.lorvaza.newsfeedlauncher.settings.preferenceAlertDialogFragments

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreferenceDialogFragmentCompat
import hu.lorvaza.newsfeedlauncher.DialogStyler

open class ListPreferenceDialogFragment : ListPreferenceDialogFragmentCompat() {

    override fun onResume() {
        // This throws if no dialog exists or it is not an AlertDialog. Styling happens before the
        // superclass resume.
        val dialog = dialog!! as AlertDialog
        DialogStyler.style(dialog)
        super.onResume()
    }

    companion object {
        fun newInstance(key: String): ListPreferenceDialogFragment {
            val fragment = ListPreferenceDialogFragment()
            val bundle = Bundle(1)
            // The "key" argument is what the AndroidX base uses to look up the preference.
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }
}
