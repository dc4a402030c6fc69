package hu.lorvaza.newsfeedlauncher.icons

/** A named icon mask; path is SVG path data in a 100 x 100 viewport. */
data class IconShape(val name: String, val path: String)
