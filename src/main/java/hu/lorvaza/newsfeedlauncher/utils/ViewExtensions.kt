/*
 * Detaches a view from a ViewGroup parent, places a drawable at the start of a TextView's text,
 * and colours a text button from the app settings.
 */
package hu.lorvaza.newsfeedlauncher.utils

import android.view.View
import android.view.ViewGroup

/** Detaches the view from its parent, if it has one. */
fun View?.removeWithParent() {
    (this?.parent as? ViewGroup)?.removeView(this)
}

/** Shows [drawable] (with its bounds already set) at the start of the text, RTL-aware. */
fun setCompoundDrawablesCompat(textView: android.widget.TextView, drawable: android.graphics.drawable.Drawable?) {
    // The relative setter puts the drawable on the right in RTL layouts. It needs the drawable's
    // bounds set beforehand, or nothing is drawn.
    textView.setCompoundDrawablesRelative(drawable, null, null, null)
}

// feeds
/** Shows a text button in the app's colour (the "app_color" setting). */
fun android.widget.TextView.setupButton() {
    // The colour is read once at setup. A later change to the setting shows only after this is
    // called again.
    setTextColor(hu.lorvaza.newsfeedlauncher.settings.AppSettings.getInstance(context).getAppColor())
}
