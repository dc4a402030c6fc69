/*
 * Glide downsample strategy whose scale depends on the widths alone; the requested height is never
 * used.
 */
package hu.lorvaza.newsfeedlauncher.glide

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy

/**
 * The reader's header picture: scaled down to the view's width, never up, so a stored thumbnail
 * is decoded no larger than it is shown.
 */
class ThumbnailDownsampleStrategy private constructor() : DownsampleStrategy() {
    /**
     * A 2000 px wide source for a 500 px request scales by 0.25. A 300 px source gets 1, because
     * 500 / 300 is capped, so nothing is enlarged.
     */
    override fun getScaleFactor(sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int): Float =
        minOf(1f, requestedWidth.toFloat() / sourceWidth)

    override fun getSampleSizeRounding(sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int): SampleSizeRounding =
        SampleSizeRounding.QUALITY

    companion object {
        @JvmField
        val INSTANCE = ThumbnailDownsampleStrategy()
    }
}
