/*
 * Carries one pin request from where it is received to the desktop placement code, and answers
 * Android's PinItemRequest once placement succeeds.
 */
package hu.lorvaza.newsfeedlauncher.pinRequest

import android.content.pm.LauncherApps
import hu.lorvaza.newsfeedlauncher.models.AppModel

/** What a pin request puts on the desktop. */
sealed class PinTarget

/** An app item made from the request itself. */
class DirectPinTarget(val app: AppModel) : PinTarget()

/** An item already stored in the WorkspaceDatabase under [itemId]. */
class StoredPinTarget(val itemId: Long) : PinTarget()

/** The page of the desktop and the span in cells an item is placed with. */
class GridPlacement(val page: Int, val spanX: Int, val spanY: Int)

/**
 * A request to put [target] on the desktop, from Android's pin-shortcut request [pinItemRequest]:
 * it is accepted once the item is placed, and left unanswered (so Android drops it) when there is
 * no room. With [scrollToPage] the pager moves to the target page first.
 */
class PinRequest(
    val target: PinTarget,
    val scrollToPage: Boolean,
    private val pinItemRequest: LauncherApps.PinItemRequest?,
) {
    fun onPlaced() {
        // A missing request and one that is no longer valid are both skipped, so accept runs only
        // on a live request.
        pinItemRequest?.takeIf { it.isValid }?.accept()
    }

    fun onPlacementFailed() {
    }
}
