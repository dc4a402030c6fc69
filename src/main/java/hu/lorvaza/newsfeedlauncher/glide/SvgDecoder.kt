/*
 * Glide decoder from an InputStream to an androidsvg SVG. The stream is parsed, then each side the
 * request gives is set as the document's size. A parse error is rethrown as an IOException that
 * keeps the parse exception as its cause, since that is the checked type decode declares.
 */
package hu.lorvaza.newsfeedlauncher.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

/**
 * Decodes an SVG document from a stream, sized to the request when the request has a size.
 */
class SvgDecoder : ResourceDecoder<InputStream, SVG> {

    // Any stream is offered to the parser; decode fails for what is not SVG, and Glide then tries
    // the next decoder.
    override fun handles(source: InputStream, options: Options): Boolean = true

    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG> {
        try {
            val svg = SVG.getFromInputStream(source)
            // SIZE_ORIGINAL means no size was asked on that side, so the file's own size stays; a
            // 64 x 32 request sets width 64 and height 32.
            if (width != com.bumptech.glide.request.target.Target.SIZE_ORIGINAL) {
                svg.documentWidth = width.toFloat()
            }
            if (height != com.bumptech.glide.request.target.Target.SIZE_ORIGINAL) {
                svg.documentHeight = height.toFloat()
            }
            return SimpleResource(svg)
        } catch (e: SVGParseException) {
            throw IOException("Cannot load SVG from stream", e)
        }
    }
}
