/*
 * Plugs SVG support and an OkHttp-backed network loader into Glide for the app. Streams can be
 * decoded to SVG and then transcoded to PictureDrawable. URL loads go through a client built from
 * the application object. Manifest module parsing is turned off.
 */
package hu.lorvaza.newsfeedlauncher.glide

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import java.io.InputStream
import com.bumptech.glide.module.AppGlideModule
import com.caverock.androidsvg.SVG
import com.bumptech.glide.load.model.GlideUrl

class NewsfeedAppGlideModule : AppGlideModule() {

    override fun isManifestParsingEnabled() = false

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.register(SVG::class.java, PictureDrawable::class.java, PictureDrawableTranscoder())
        // Prepending makes the SVG decoder try an InputStream before the default decoders do.
        registry.prepend(InputStream::class.java, SVG::class.java, SvgDecoder())

        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(
                OkHttpClientFactory(
                    context.applicationContext as NewsFeedApplication
                )
            )
        )
    }
}
