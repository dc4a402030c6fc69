/*
 * Turns an HTML string into styled text and shows it in this text view. loadArticle clears the
 * text for null or empty input; otherwise launchArticleLoad copies the hyphenation setting onto
 * the view and builds the text on Dispatchers.Default through buildTextLayout. buildTextLayout
 * measures an indent and a bullet width from the paint, formats the HTML with HtmlFormatter, runs
 * EmojiCompat over the result when it is ready, and precomputes the layout. The finished layout
 * reaches the view through setTextFuture, wrapped in DeferredFuture. setHtml is a shorter path
 * with no emoji pass and no precomputed layout.
 */
package hu.lorvaza.htmltextview

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.PrecomputedTextCompat
import androidx.emoji2.text.EmojiCompat
import hu.lorvaza.htmltextview.htmlCompat.HrefTagClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class HtmlTextView : AppCompatTextView {
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    )

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    constructor(context: Context) : super(context)

    /**
     * Returns the pixel width of the tight glyph bounds of content, measured with the paint held
     * by the params; rect is overwritten with those bounds, so one Rect can serve several calls.
     */
    fun measureTextWidth(content: String, layoutBuilder: PrecomputedTextCompat.Params, rect: Rect): Int {
        val tempPaint = layoutBuilder.textPaint
        tempPaint.getTextBounds(content, 0, content.length, rect)
        return rect.width()
    }

    fun buildTextLayout(
        layoutBuilder: PrecomputedTextCompat.Params, articlePlainContent: String, linkClickListener: HrefTagClickListener, color: Int
    ): PrecomputedTextCompat {
        // One Rect serves both measurements, because only the width is kept from each.
        val paddingRect = Rect()
        // The width of a two-digit list number and its separator is passed to HtmlFormatter as the
        // indent.
        val paddingWidth = measureTextWidth(
            "99. ", layoutBuilder,
            paddingRect
        )
        val bulletWidth = measureTextWidth(
            "O", layoutBuilder,
            paddingRect
        )
        // The cast throws ClassCastException if the application context is not an Application.
        val appContext = context.applicationContext as Application

        var parsedContent = HtmlFormatter().setIndent(paddingWidth).setBulletWidth(bulletWidth).setHtml(
            articlePlainContent
        ).setImageGetter(HtmlImageGetter(appContext)).setOnClickATagListener(linkClickListener).setLinkColor(color).build()
        // Emoji processing runs only when EmojiCompat is configured and has finished loading; any
        // exception is printed and the unprocessed text is kept.
        try {
            if (EmojiCompat.isConfigured()) {
                val emojiCompat = EmojiCompat.get()
                if (emojiCompat.loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                    parsedContent = emojiCompat.process(parsedContent)!!
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        // The layout is measured with these params, so it matches the view only if the view's
        // paint settings are still the same when the text is applied.
        return PrecomputedTextCompat.create(parsedContent, layoutBuilder)
    }


    suspend fun loadArticle(
        articlePlainContent: String?,
        linkClickListener: HrefTagClickListener,
        color: Int = Color.BLUE
    ) {
        // Null and "" both clear any earlier article, and no background work is started.
        if (articlePlainContent.isNullOrEmpty()) {
            text = null
            return
        }
        launchArticleLoad(articlePlainContent, linkClickListener, color)
    }

    suspend fun launchArticleLoad(
        articlePlainContent: String,
        linkClickListener: HrefTagClickListener,
        color: Int
    ) {
        // coroutineScope suspends until the async child finishes, so loadArticle returns only
        // after the layout is built, and cancelling the caller cancels the build.
        coroutineScope {
            // The view takes the layouts' hyphenation here, on the caller's thread, so the text
            // fits the view when it is applied.
            hyphenationFrequency = PrecomputedTextCompat.Params.Builder(paint).build().hyphenationFrequency
            val deferredTextLayout = async(Dispatchers.Default) {
                // This stays null only if the loop never runs; with five attempts it always ends
                // holding the last build.
                var lastLayout: PrecomputedTextCompat? = null

                // Rebuilds the layout while the paint's typeface changes during a build, at most 5 times
                for (attempt in 0 until 5) {
                    // The paint is read from a background thread here; the typeface is snapshotted
                    // so that a change made during the build can be detected by identity.
                    val originalTypeface = paint.typeface

                    val layoutBuilder = PrecomputedTextCompat.Params.Builder(
                        paint
                    ).build()
                    lastLayout = buildTextLayout(
                        layoutBuilder, articlePlainContent, linkClickListener, color
                    )

                    // Example: if the typeface is swapped during attempt 0, this check fails and
                    // attempt 1 rebuilds with the new paint; after attempt 4 the last layout is
                    // returned even if the typeface changed again.
                    if (originalTypeface === paint.typeface) {
                        break
                    }
                }

                return@async lastLayout
            }
            // The future is handed over right after async starts, before the build is done; the
            // text view resolves it later, when it needs the text.
            setTextFuture(DeferredFuture(deferredTextLayout))
        }
    }


    /**
     * Shows [html] as styled text: it is formatted off the main thread, with [imageGetter] for its
     * images and [markColor] for its links.
     */
    suspend fun setHtml(html: String, imageGetter: Html.ImageGetter, markColor: Int) {
        // Unlike buildTextLayout, these widths are advance widths from measureText on the view's
        // own paint, not glyph bounds.
        val indent = paint.measureText("99. ").toInt()
        val bulletWidth = paint.measureText("O").toInt()
        // The assignment runs back on the caller's context once the formatting on
        // Dispatchers.Default returns.
        text = withContext(Dispatchers.Default) {
            HtmlFormatter().setIndent(indent).setBulletWidth(bulletWidth).setHtml(html)
                .setImageGetter(imageGetter).setLinkColor(markColor).build()
        }
    }

    companion object {
        private val TAG = HtmlTextView::class.java.simpleName
    }
}
