/*
 * Declares a single hook, setSize, for drawables whose drawn size comes from their caller.
 */
package hu.lorvaza.newsfeedlauncher.icons

/** A drawable that is drawn at a size given in pixels instead of its own intrinsic size. */
interface ResizableDrawable {
    fun setSize(size: Int)
}
