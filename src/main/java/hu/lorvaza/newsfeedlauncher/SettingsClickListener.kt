/*
 * Closes the drawer at once and starts SettingsActivity from the fragment's activity 100 ms later.
 * The start is posted on the button, so the drawer close begins first.
 */
package hu.lorvaza.newsfeedlauncher

import android.content.Context
import android.content.Intent
import android.view.View
import hu.lorvaza.newsfeedlauncher.layouts.DrawerLayout
import hu.lorvaza.newsfeedlauncher.layouts.SettingsButton
import hu.lorvaza.newsfeedlauncher.settings.SettingsActivity

internal class SettingsClickListener(private val button: SettingsButton, private val fragment: MainScreenFragment, context: Context, private val layout: DrawerLayout) : View.OnClickListener {
    override fun onClick(view: View) {
        button.postDelayed(Runnable {
            fragment.startActivity(Intent(fragment.activity, SettingsActivity::class.java))
        }, 100L)
        layout.closeDrawer()
    }
}
