/*
 * Implements the scroll view's offset callback by shifting and scaling the header picture.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.reader

import android.widget.ImageView
import hu.lorvaza.springrecyclerview.SpringNestedScrollView

/**
 * Moves the reader's header picture at half the scroll speed, and stretches it upwards while the
 * spring pulls the content down, so no gap opens above it.
 */
class ImageScrollDelegate(private val imageView: ImageView) : SpringNestedScrollView.Delegate {

    override fun onOffsetChanged(scrollY: Int, springShift: Float) {
        imageView.translationY = scrollY / 2f
        val height = imageView.height
        // Before layout the height is 0, and the scale below would divide by it.
        if (height == 0) {
            return
        }
        // A height of 400 and a spring shift of 40 give 1.1. The bottom-centre pivot makes the
        // picture grow upward.
        val scale = if (springShift > 0f) (height + springShift) / height else 1f
        imageView.pivotX = imageView.width / 2f
        imageView.pivotY = height.toFloat()
        imageView.scaleX = scale
        imageView.scaleY = scale
    }
}
