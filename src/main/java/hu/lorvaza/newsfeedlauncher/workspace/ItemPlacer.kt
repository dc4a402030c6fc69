/*
 * Finds room on a workspace page and adds an app there. placeAppItem borrows a pooled
 * CellSearchResult and runs the page's vacant-cell search. It adds the app at the cell found and
 * returns the result to the pool in finally, even when the search fails. placeLauncherItem first
 * resolves a stored item to an app by package and activity name, then does the same.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import hu.lorvaza.newsfeedlauncher.models.AppModel

/**
 * Puts an item into the first free area of a page, found by the grid's cell search.
 */
object ItemPlacer {
    /**
     * Places [app] in a free [spanX] x [spanY] area of [page] (nearest to the top left); with
     * [save] it is stored. Throws IllegalStateException when the page is full.
     */
    @JvmStatic
    fun placeAppItem(page: WorkspacePage, app: AppModel, spanX: Int, spanY: Int, save: Boolean, animate: Boolean) {
        val result = CellSearchResult.obtain()
        try {
            // The page's search counts widget cells, two to an icon cell each way.
            check(page.findVacantCell(null, 0, 0, spanX * 2, spanY * 2, spanX * 2, spanY * 2, result)) { "No free cell" }
            page.addApp(app, result.cellX, result.cellY, true, animate, null, null)
        } finally {
            result.recycle()
        }
    }

    /** Places the stored [info]'s app, looked up among [apps], as [placeAppItem] does. */
    @JvmStatic
    fun placeLauncherItem(page: WorkspacePage, info: ItemInfo, apps: List<AppModel>, spanX: Int, spanY: Int, save: Boolean, animate: Boolean) {
        // first throws NoSuchElementException when no app in [apps] matches the stored names.
        val app = apps.first {
            it.componentName.packageName == info.package_name && it.componentName.className == info.activity_name
        }
        placeAppItem(page, app, spanX, spanY, save, animate)
    }
}
