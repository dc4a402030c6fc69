/*
 * Fetches each image of the HTML synchronously through Glide and returns it sized to its own
 * intrinsic dimensions.
 */
package hu.lorvaza.htmltextview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import com.bumptech.glide.Glide

/**
 * Loads the images of an article's HTML with Glide. It blocks, so the HTML must be built off the
 * main thread; an image that cannot be loaded takes no space.
 */
class HtmlImageGetter(private val context: Context) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val drawable = try {
            Glide.with(context).asDrawable().load(source).submit().get()
        } catch (exception: Exception) {
            exception.printStackTrace()
            // Any load failure yields an invisible placeholder instead of breaking the text build.
            ColorDrawable(Color.TRANSPARENT)
        }
        // Negative intrinsic sizes, such as the placeholder's, are clamped to 0, which gives empty
        // bounds.
        drawable.setBounds(0, 0, drawable.intrinsicWidth.coerceAtLeast(0), drawable.intrinsicHeight.coerceAtLeast(0))
        return drawable
    }
}
