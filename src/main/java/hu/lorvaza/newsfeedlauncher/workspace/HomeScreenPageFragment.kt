/*
 * Base class for home screen page fragments; it creates a BroadcastEventReceiver with itself as
 * the listener and unregisters it when the view is destroyed. Long-clicks are not consumed by
 * default.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import hu.lorvaza.newsfeedlauncher.BroadcastEventReceiver

abstract class HomeScreenPageFragment : Fragment(), View.OnLongClickListener,
    BroadcastEventReceiver.BroadcastEventListener, PageCallbacks {

    protected lateinit var mMessageReceiver: BroadcastEventReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mMessageReceiver = BroadcastEventReceiver(this)
    }

    override fun onDestroyView() {
        // Any exception from unregistering is printed and swallowed, so super.onDestroyView always
        // runs.
        try {
            mMessageReceiver.unregister(requireContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroyView()
    }

    override fun onLongClick(view: View): Boolean = false

}
