package hu.lorvaza.newsfeedlauncher.workspace

/**
 * A part of the home screen that can consume the back key, e.g. by closing what it has open.
 */
interface BackPressHandler {
    /** True when the press was consumed and must go no further. */
    fun onBackPressed(): Boolean
}
