/*
 * Lets an app drawer pane ask the view hosting it to close it.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

/**
 * A container that holds an app drawer pane and can close it.
 */
interface DrawerContainer {
    fun close()
}
