/*
 * Keeps all of its content in fragment arguments, so a recreated dialog rebuilds identically after
 * a configuration change. show resolves string resources up front, while showMessage takes
 * finished strings and omits the confirm button. Results go to the parent FragmentManager under
 * the request key, so the caller must listen on that same manager with that key.
 */
package hu.lorvaza.newsfeedlauncher

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A confirmation or message dialog that answers through a fragment result under its request key:
 * a Bundle with Int "RESULT", 0 when confirmed, 1 when cancelled or dismissed.
 */
class ConfirmationDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setNegativeButton(args.getString(ARG_CANCEL)) { _, _ -> sendResult(1) }
        // Without a button text, as from showMessage, no confirm button is added.
        args.getString(ARG_BUTTON)?.let { builder.setPositiveButton(it) { _, _ -> sendResult(0) } }
        val dialog = builder.create()
        // A missing colour argument reads as 0, so showMessage and the default both leave the
        // theme's colour.
        if (args.getInt(ARG_BUTTON_COLOR) != 0) {
            // The dialog's buttons exist only once it is shown, so the colour is applied from the
            // show listener.
            dialog.setOnShowListener {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(args.getInt(ARG_BUTTON_COLOR))
            }
        }
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back presses and outside taps cancel the dialog, while the buttons dismiss it without
        // cancelling, so each path sends exactly one result.
        sendResult(1)
    }

    private fun sendResult(result: Int) {
        // A later result under the same key replaces one that no listener has consumed yet.
        parentFragmentManager.setFragmentResult(requireArguments().getString(ARG_KEY)!!, bundleOf("RESULT" to result))
    }

    companion object {
        private const val ARG_KEY = "key"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_BUTTON = "button"
        private const val ARG_CANCEL = "cancel"
        private const val ARG_BUTTON_COLOR = "button_color"

        /** Asks to confirm; [buttonColorResource] is the confirm button's colour (a colour int, 0: the theme's). */
        fun show(
            context: Context,
            fragmentManager: FragmentManager,
            requestKey: String,
            titleResource: Int,
            messageResource: Int,
            buttonTextResource: Int,
            cancelButtonResource: Int,
            buttonColorResource: Int = 0
        ) {
            // The request key doubles as the fragment tag.
            ConfirmationDialog().apply {
                arguments = bundleOf(
                    ARG_KEY to requestKey,
                    ARG_TITLE to context.getString(titleResource),
                    ARG_MESSAGE to context.getString(messageResource),
                    ARG_BUTTON to context.getString(buttonTextResource),
                    ARG_CANCEL to context.getString(cancelButtonResource),
                    ARG_BUTTON_COLOR to buttonColorResource
                )
            }.show(fragmentManager, requestKey)
        }

        /** Shows a message with one (cancel) button. */
        fun showMessage(
            fragmentManager: FragmentManager,
            requestKey: String,
            title: String,
            message: String,
            cancelButtonText: String
        ) {
            ConfirmationDialog().apply {
                arguments = bundleOf(
                    ARG_KEY to requestKey,
                    ARG_TITLE to title,
                    ARG_MESSAGE to message,
                    ARG_CANCEL to cancelButtonText
                )
            }.show(fragmentManager, requestKey)
        }
    }
}
