@file:JvmName("RoundedPathDrawer")

package hu.lorvaza.newsfeedlauncher.utils

import android.graphics.Path

/**
 * Adds a width x height rectangle starting at 0,0 whose corners each get their own radius, given
 * clockwise from the top left. A radius of 0 leaves that corner square.
 */
fun Path.addRoundedRect(
    width: Float,
    height: Float,
    topLeft: Float,
    topRight: Float,
    bottomRight: Float,
    bottomLeft: Float
) {
    addRoundRect(
        0F,
        0F,
        width,
        height,
        floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft),
        Path.Direction.CW
    )
}
