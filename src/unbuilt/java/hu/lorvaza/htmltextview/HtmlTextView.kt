package hu.lorvaza.htmltextview

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import kotlinx.coroutines.coroutineScope
import unnamed.Bf
import unnamed.Ft0
import unnamed.KT
import unnamed.MT
import unnamed.SP
import unnamed.iB
import unnamed.n10
import unnamed.zA0

class HtmlTextView : n10 {
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    )

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    constructor(context: Context) : super(context)

    /**
     * Measures the ink bounds of content with the builder's paint; rect is overwritten and its
     * width returned, so one Rect can be reused across calls.
     */
    fun measureTextWidth(content: String, layoutBuilder: zA0.b, rect: Rect): Int {
        val tempPaint = layoutBuilder.e()
        tempPaint.getTextBounds(content, 0, content.length, rect)
        return rect.width()
    }

    fun buildTextLayout(
        layoutBuilder: zA0.b, articlePlainContent: String, config: Ft0, color: Int
    ): zA0 {
        // One Rect serves both measurements, since each call overwrites it before reading the
        // width.
        val paddingRect = Rect()
        // Width of a two-digit list marker such as "99. ", used as the indent for list items.
        val paddingWidth = measureTextWidth(
            "99. ", layoutBuilder,
            paddingRect
        )
        val bulletWidth = measureTextWidth(
            "O", layoutBuilder,
            paddingRect
        )
        val appContext = context.applicationContext as Application

        var parsedContent = KT(appContext).e(paddingWidth).g(bulletWidth).b(
            articlePlainContent
        ).c(MT(appContext)).d(config).f(color).a()
        try {
            // Emoji replacement runs only when the emoji2 instance exists and reports state 1; any
            // exception leaves the parsed content without it.
            if (androidx.emoji2.text.c.i()) {
                val emojiCompat = androidx.emoji2.text.c.c()
                if (emojiCompat.e() == 1) {
                    parsedContent = emojiCompat.p(parsedContent)!!
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        // The layout is built from the parsed content, with or without emoji replacement, using
        // the same builder whose paint was measured.
        return zA0.a(parsedContent, layoutBuilder)
    }


    suspend fun loadArticle(
        articlePlainContent: String?,
        config: Ft0,
        color: Int = Color.BLUE
    ) {
        // Null or empty content clears the text and starts no build.
        if (articlePlainContent.isNullOrEmpty()) {
            text = null
            return
        }
        launchArticleLoad(articlePlainContent, config, color)
    }

    suspend fun launchArticleLoad(
        articlePlainContent: String,
        config: Ft0,
        color: Int
    ) {
        coroutineScope {
            // The layout is built inside this scope, so launchArticleLoad returns only after the
            // deferred work completes or fails.
            val deferredTextLayout = Bf.b(this, iB.a()) {
                var largestLayout: zA0? = null

                // Rebuilds the layout while the paint's typeface changes during a build, at most 5 times
                for (attempt in 0 until 5) {
                    val originalTypeface = paint.typeface

                    val layoutBuilder = zA0.b.a(
                        paint
                    ).a()
                    val textLayout = buildTextLayout(
                        layoutBuilder, articlePlainContent, config, color
                    )
                    largestLayout = textLayout

                    // Stops once the typeface stayed the same across a build; otherwise the layout
                    // is rebuilt with the new paint. After five changed builds the last layout is
                    // kept anyway.
                    if (originalTypeface === paint.typeface) {
                        break
                    }
                }

                largestLayout?.let { layout ->
                    hyphenationFrequency = layout.b().c()
                }

                return@b largestLayout
            }
            // Handing the deferred result over happens before the scope finishes.
            textFuture = SP.b(deferredTextLayout)
        }
    }


    companion object {
        private val TAG = HtmlTextView::class.java.simpleName
    }
}
