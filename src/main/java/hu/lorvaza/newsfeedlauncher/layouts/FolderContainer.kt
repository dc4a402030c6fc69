/*
 * Implemented by views that hold folders, so that code which edits a folder can ask the holder to
 * show the change.
 */
package hu.lorvaza.newsfeedlauncher.layouts

/**
 * A view that holds folders (a desktop page or the dock): an open folder's popup may change
 * them, and the container shows their new contents on [refresh].
 */
interface FolderContainer {
    fun refresh()
}
