package hu.lorvaza.newsfeedlauncher

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import hu.lorvaza.newsfeedlauncher.layouts.DrawerLayout
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.workspace.HomeScreenWidgetSpaceFragment

/**
 * The home pager's pages: page 0 is the news feed, pages 1 to desktopCount are the desktops, each
 * told its position through its "position" argument.
 */
class DesktopPagerAdapter(
    fragmentManager: FragmentManager,
    desktopCount: Int,
    private val drawerLayout: DrawerLayout?
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** Setting it rebuilds the pages. */
    var desktopCount: Int = desktopCount
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = desktopCount + 1

    override fun getItem(position: Int): Fragment =
        if (position == 0) HomeNewsPageFragment() else HomeScreenWidgetSpaceFragment.newInstance(position)

    /** Every page is made again after a refresh, so a changed page count takes effect. */
    override fun getItemPosition(item: Any): Int = POSITION_NONE

    /** Rebuilds the pages with the desktop count of the settings, e.g. after a desktop was added. */
    fun refresh() {
        drawerLayout?.let { desktopCount = AppSettings.getInstance(it.context).desktopCount }
    }
}
