/*
 * Shows a cancellable bottom dialog listing the storages from StorageItem.listStorages and hands
 * the chosen one back to the target fragment. A click goes from the adapter through a weak
 * reference into deliverResult. That method either reports the path with RESULT_OK and closes the
 * dialog, or shows a toast and leaves the dialog open.
 */
package hu.lorvaza.newsfeedlauncher.settings.backup.filemanager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.BottomDialogFragment
import hu.lorvaza.newsfeedlauncher.R
import java.io.File
import java.lang.ref.WeakReference

class StorageChooserDialogFragment : BottomDialogFragment() {

    override val contentLayoutId: Int = R.layout.storage_list

    private fun setupRecyclerView(context: Context, view: RecyclerView) {
        val adapter = StorageAdapter(StorageItem.listStorages(context))
        view.layoutManager = LinearLayoutManager(context)
        view.adapter = adapter
        // Nested scrolling is turned off so the list does not pass its scroll gestures on to an
        // enclosing scrolling parent.
        view.isNestedScrollingEnabled = false
        // The adapter only holds the fragment weakly
        val weakRef = WeakReference(this)
        adapter.setOnItemClickListener {
            val ref = weakRef.get()

            if (ref != null) {
                ref.deliverResult(it)
            }
        }
    }

    private fun deliverResult(item: StorageItem) {
        val path = item.path
        // File.canRead is false for a missing path as well as an unreadable one, so both cases end
        // in the toast.
        if (File(path).canRead()) {
            // The path goes back as the Intent's action string, together with the caller's request
            // code; with no target fragment the result is dropped, but the dialog still closes.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent(path))
            dismiss()
        } else {
            Toast.makeText(
                activity,
                R.string.storage_not_readable,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = view.context
        setupRecyclerView(context, view.findViewById(R.id.storage_list_view))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
