/*
 * Turns a decoded SVG into something a view can draw: transcode renders the document once into a
 * Picture and wraps it in a PictureDrawable, so later draws replay the recorded picture instead of
 * walking the SVG again.
 */
package hu.lorvaza.newsfeedlauncher.glide

import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

/**
 * Renders a decoded SVG into a PictureDrawable for display.
 */
class PictureDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
    override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<PictureDrawable> =
        SimpleResource(PictureDrawable(toTranscode.get().renderToPicture()))
}
