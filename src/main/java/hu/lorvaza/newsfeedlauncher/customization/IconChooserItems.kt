package hu.lorvaza.newsfeedlauncher.customization

/** One drawable of an icon pack, by its resource name. */
data class IconResource(val packageName: String, val resourceName: String)

/** A header row of the icon grid: the first letter of the icons below it. */
data class IconHeaderItem(val title: String)
