/*
 * Carries one cell search's outcome and reuses instances through a small pool shared under a lock.
 * obtain takes the most recently pooled instance or creates one. recycle resets the fields and
 * returns the instance while fewer than four are pooled. A result must not be read after recycle,
 * because a later obtain may hand it out again.
 */
package hu.lorvaza.newsfeedlauncher.workspace

/**
 * The answer of a grid cell search: whether a free area was [found], its cell and its span.
 * Instances are pooled: [obtain] one and [recycle] it when done.
 */
class CellSearchResult private constructor() {
    var found = false
    var cellX = -1
    var cellY = -1
    var spanX = 0
    var spanY = 0

    fun set(found: Boolean, cellX: Int, cellY: Int, spanX: Int, spanY: Int) {
        this.found = found
        this.cellX = cellX
        this.cellY = cellY
        this.spanX = spanX
        this.spanY = spanY
    }

    fun recycle() {
        set(false, -1, -1, 0, 0)
        synchronized(pool) {
            if (pool.size < MAX_POOL_SIZE) pool.add(this)
        }
    }

    companion object {
        private const val MAX_POOL_SIZE = 4
        private val pool = ArrayList<CellSearchResult>(MAX_POOL_SIZE)

        @JvmStatic
        fun obtain(): CellSearchResult = synchronized(pool) {
            // Instances are reused last in, first out.
            if (pool.isEmpty()) CellSearchResult() else pool.removeAt(pool.size - 1)
        }
    }
}
