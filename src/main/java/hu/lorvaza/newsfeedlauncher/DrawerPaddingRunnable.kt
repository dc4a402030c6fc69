/*
 * Sets the drawer list's bottom padding to the settings button's current height and keeps the
 * list's other paddings. It is run as a pre-draw listener, once the button has a height.
 */
package hu.lorvaza.newsfeedlauncher

import android.content.Context
import android.view.View
import hu.lorvaza.newsfeedlauncher.layouts.SettingsButton
import hu.lorvaza.springrecyclerview.SpringRecyclerView

class DrawerPaddingRunnable(view: View, private val recyclerView: SpringRecyclerView, fragment: MainScreenFragment, context: Context, private val settingsButton: SettingsButton): Runnable {
    override fun run() {
        val padding = settingsButton.height
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            padding
        )
    }
}
