/*
 * Extends the platform long-click and touch listeners, which AppIconBase registers for whatever
 * listener it is given, with callbacks for dragging, the popup and the icon editor.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.view.View
import hu.lorvaza.newsfeedlauncher.models.AppModel

/**
 * Receives the touches of app icons: long press, drag start, the icon's popup and its actions.
 */
interface AppIconListener : View.OnLongClickListener, View.OnTouchListener {
    /** Starts a drag of [view]; -1 for both coordinates means no touch position is known. */
    fun startDrag(view: View, touchEventX: Float, touchEventY: Float)

    fun dismissPopUp()

    /**
     * AppIcon's popup calls this from its edit-icon row and then closes itself.
     */
    fun openIconEditor(appModel: AppModel)

    fun onItemAction(view: View, item: WorkspaceItem?, flag: Boolean)
}
