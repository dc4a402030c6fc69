/*
 * Builds styled text from HTML in one pass. build renames list tags so the framework parser hands
 * them to ListTagHandler, parses with the configured image getter, then recolours links and swaps
 * them for click-handling spans when a listener is set. The setters only store options and return
 * the formatter for chaining, so they must all run before build.
 */
package hu.lorvaza.htmltextview

import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.URLSpan
import androidx.core.text.HtmlCompat
import hu.lorvaza.htmltextview.htmlCompat.HrefTagClickListener
import hu.lorvaza.htmltextview.htmlCompat.URLSpanWithOnClickHandler
import org.xml.sax.XMLReader

/**
 * Turns article HTML into styled text with android.text.Html: ordered list items get a
 * NumberSpan, unordered ones a bullet, links take the link colour and, with a listener, a
 * URLSpanWithOnClickHandler.
 */
class HtmlFormatter {
    private var html = ""
    private var imageGetter: Html.ImageGetter? = null
    private var onClickATagListener: HrefTagClickListener? = null
    /**
     * indent and bulletWidth are pixel values handed to the margin, number and bullet spans.
     */
    private var indent = 10
    private var bulletWidth = 10
    private var linkColor = Color.BLUE

    fun setHtml(html: String) = apply { this.html = html }

    fun setImageGetter(imageGetter: Html.ImageGetter?) = apply { this.imageGetter = imageGetter }

    fun setOnClickATagListener(listener: HrefTagClickListener?) = apply { onClickATagListener = listener }

    fun setIndent(indent: Int) = apply { this.indent = indent }

    fun setBulletWidth(bulletWidth: Int) = apply { this.bulletWidth = bulletWidth }

    fun setLinkColor(linkColor: Int) = apply { this.linkColor = linkColor }

    fun build(): CharSequence {
        // Html handles ul and li itself, with bullets only; renamed tags reach the list handler.
        val listTags = html.replace(Regex("(?i)<(/?)(ul|ol|li)\\b"), "<$1$LIST_TAG_PREFIX$2")
        val text = SpannableStringBuilder(
            HtmlCompat.fromHtml(listTags, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, ListTagHandler())
        )
        // getSpans returns an array, so removing and adding spans inside the loop does not disturb
        // the iteration.
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            val listener = onClickATagListener
            if (listener != null) {
                text.removeSpan(span)
                // The replacement keeps the original range and carries the link's visible text to
                // the listener.
                text.setSpan(URLSpanWithOnClickHandler(span.url, text.substring(start, end), listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // The colour span is added whether or not a listener is set.
            text.setSpan(ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        var end = text.length
        // Trailing whitespace left by closing blocks is cut; for example, text ending in "Hi\n\n"
        // ends at "Hi".
        while (end > 0 && Character.isWhitespace(text[end - 1])) {
            end--
        }
        return text.delete(end, text.length)
    }

    /** Numbers the items of ol lists and bullets those of ul lists, nested lists indented further. */
    private inner class ListTagHandler : Html.TagHandler {
        /**
         * lists and numbers are parallel stacks with one entry per open list, holding its kind and
         * its item count so far; itemStarts holds the start offset of each open item.
         */
        private val lists = ArrayList<String>()
        private val numbers = ArrayList<Int>()
        private val itemStarts = ArrayList<Int>()

        override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
            val name = tag.lowercase().removePrefix(LIST_TAG_PREFIX)
            if (name == "ul" || name == "ol") {
                if (opening) {
                    lists.add(name)
                    numbers.add(0)
                } else if (lists.isNotEmpty()) {
                    lists.removeAt(lists.size - 1)
                    numbers.removeAt(numbers.size - 1)
                }
                newLine(output)
            } else if (name == "li") {
                if (opening) {
                    newLine(output)
                    // The item's spans are set when it closes and cover from this offset to the
                    // newline after its text.
                    itemStarts.add(output.length)
                } else if (itemStarts.isNotEmpty()) {
                    val start = itemStarts.removeAt(itemStarts.size - 1)
                    newLine(output)
                    // Top-level items get no margin, and an item in a list nested one level deep
                    // gets indent pixels; an item outside any list is treated as depth 0 and gets
                    // a bullet.
                    val depth = maxOf(lists.size - 1, 0)
                    val margin = LeadingMarginSpan.Standard(depth * indent)
                    output.setSpan(margin, start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val marker = if (lists.lastOrNull() == "ol") {
                        // Numbers are assigned as items close, so the second item of an ol gets
                        // NumberSpan(indent, 2).
                        val number = numbers[numbers.size - 1] + 1
                        numbers[numbers.size - 1] = number
                        NumberSpan(indent, number)
                    } else {
                        BulletSpan(bulletWidth)
                    }
                    output.setSpan(marker, start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        private fun newLine(output: Editable) {
            // Adds a break only when the text is not empty and does not already end with one, so
            // adjacent tags never stack blank lines.
            if (output.isNotEmpty() && output[output.length - 1] != '\n') {
                output.append('\n')
            }
        }
    }

    companion object {
        private const val LIST_TAG_PREFIX = "htmlformatter_"
    }
}
