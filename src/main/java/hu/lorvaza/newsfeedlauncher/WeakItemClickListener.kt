/*
 * Holds the fragment only weakly and forwards drawer item clicks to onDrawerItemClick; once the
 * fragment is collected, clicks are dropped.
 */
package hu.lorvaza.newsfeedlauncher

import android.view.View
import hu.lorvaza.newsfeedlauncher.drawer.DrawerAdapter
import hu.lorvaza.newsfeedlauncher.drawer.DrawerItem
import java.lang.ref.WeakReference

class WeakItemClickListener(private val reference: WeakReference<MainScreenFragment>) :
    DrawerAdapter.OnItemClickListener {

    override fun onItemClick(view: View, item: DrawerItem) {
        reference.get()?.onDrawerItemClick(view, item)
    }
}
