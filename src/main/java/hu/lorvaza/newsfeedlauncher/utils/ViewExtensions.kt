package hu.lorvaza.newsfeedlauncher.utils

import android.view.View
import android.view.ViewGroup

/** Detaches the view from its parent, if it has one. */
fun View?.removeWithParent() {
    (this?.parent as? ViewGroup)?.removeView(this)
}
