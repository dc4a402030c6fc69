/*
 * Links an icon's long press to its popup and to a drag that follows it. onLongClick builds the
 * popup with AppIcon.createContextContainer, adds it to the root_view group and keeps it in popUp.
 * onTouch acts only while a popup is open: a move farther than the touch slop from the recorded
 * touch-down closes the popup and hands the view to drag. The popup's close callback also clears
 * popUp, so a closed popup is never kept.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.customization.IconCustomizationFragment
import hu.lorvaza.newsfeedlauncher.layouts.QuickShortCutContainer
import hu.lorvaza.newsfeedlauncher.models.AppModel
import kotlin.math.hypot

/**
 * The touches of an app icon on a desktop page or in the dock: a long press opens the app's popup
 * over the home screen (R.id.root_view), a move past the touch slop then closes it and drags the
 * icon with [drag] (its grid's drag start).
 */
class DesktopIconListener(private val drag: (View) -> Boolean) : AppIconListener, QuickShortCutContainer.OnCloseListener {
    private var popUp: QuickShortCutContainer? = null

    override fun onLongClick(view: View): Boolean {
        // The listener is meant only for AppIcon views; any other view fails this cast.
        val icon = view as AppIcon
        // The moves that follow stay with the icon (a move drags it in onTouch), not with the pager.
        icon.parent.requestDisallowInterceptTouchEvent(true)
        popUp = icon.createContextContainer(icon.context).apply {
            icon.rootView.findViewById<ViewGroup>(R.id.root_view).addView(this)
            setOnCloseListener(this@DesktopIconListener)
        }
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val icon = v as AppIconBase
        // The distance is measured from the touch-down stored by AppIconBase. For example, a down
        // at (50, 40) and a move to (56, 48) give 10 px, which starts a drag if the slop is 8 px.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && popUp != null
            && hypot(event.x - icon.touchX, event.y - icon.touchY) > ViewConfiguration.get(v.context).scaledTouchSlop) {
            dismissPopUp()
            startDrag(v, event.x, event.y)
            // Returning true consumes the move, so the view's own touch handling does not see it.
            return true
        }
        // Returning false lets the view's own touch handling, which includes click and long press,
        // run.
        return false
    }

    override fun startDrag(view: View, touchEventX: Float, touchEventY: Float) {
        drag(view)
    }

    override fun dismissPopUp() {
        popUp?.removeSelf()
        popUp = null
    }

    override fun openIconEditor(appModel: AppModel) {
        // This needs an open popup whose context is a FragmentActivity; the fragment manager comes
        // from that context.
        IconCustomizationFragment.newInstance(appModel).show((popUp!!.context as FragmentActivity).supportFragmentManager, "ICON_EDITOR")
    }

    override fun onItemAction(view: View, item: WorkspaceItem?, flag: Boolean) {
    }

    /**
     * A popup that closes itself also clears the reference kept here.
     */
    override fun onClose() = dismissPopUp()
}
