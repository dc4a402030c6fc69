package hu.lorvaza.newsfeedlauncher.workspace

/**
 * The size of an item in grid cells: [x] columns by [y] rows.
 */
class ItemSizeParam(var x: Int, var y: Int)
