/*
 * Glide helpers for loading an icon into a target at a computed size, and for starting an
 * activity's postponed enter transition when an image request ends.
 */
package hu.lorvaza.newsfeedlauncher.glide

import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads the icon at [url] into [target] (a view that draws it beside its text), [size] pixels
 * tall and [ratio] times as wide; no url clears it.
 */
fun loadCompoundDrawable(view: View, target: Target<Drawable>, url: String?, size: Int, ratio: Float) {
    val glide = Glide.with(view)
    // An empty url counts as none; clearing cancels any earlier load into the target.
    if (url.isNullOrEmpty()) {
        glide.clear(target)
    } else {
        // The width is size times ratio, truncated: size 40 and ratio 1.5 request 60 x 40 pixels.
        glide.load(url).override((size * ratio).toInt(), size).into(target)
    }
}

/** Starts the activity's postponed enter transition once the image has loaded or failed. */
fun <T> RequestBuilder<T>.startPostponedTransitionOnLoad(activity: FragmentActivity): RequestBuilder<T> =
    listener(object : RequestListener<T> {
        // Returning false lets Glide still set the image or error on the target. A failure starts
        // the transition too, so it never stays postponed.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
            activity.supportStartPostponedEnterTransition()
            return false
        }

        override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            activity.supportStartPostponedEnterTransition()
            return false
        }
    })
