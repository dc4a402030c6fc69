package hu.lorvaza.newsfeedlauncher.utils

/**
 * Scratch arrays for the main thread, so drawing code does not allocate one on every frame. The
 * values are only valid until the next call that fills them.
 */
object SharedIntArrays {
    /** For View.getLocationInWindow / getLocationOnScreen. */
    @JvmField
    val location = IntArray(2)
}
