/*
 * Turns a feed document into a ParsedFeed with a streaming XML pull parser. parse finds the root
 * element and picks RSS or Atom handling, and readFeed walks the root's subtree. It hands each
 * item element to readRssItem or readAtomEntry, which walk only their own subtree with next and
 * readText. finishEntry then fills the fields the feed left empty. Unparseable XML and unknown
 * roots both surface as NotValidRSSFeedException.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.util.Xml
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeedEntry
import hu.lorvaza.rss.NotValidRSSFeedException
import org.jsoup.Jsoup
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.Reader
import java.io.StringReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads an RSS 2.0 or Atom document into the feed's title and its entries (RSSFeedEntry, not yet
 * stored). Dates are stored as "yyyy-MM-dd HH:mm:ss" in UTC, the form the entry table sorts by.
 */
object FeedParser {

    class ParsedFeed(val title: String?, val entries: List<RSSFeedEntry>)

    @JvmStatic
    @Throws(NotValidRSSFeedException::class, IOException::class)
    fun parse(xml: String): ParsedFeed = parse(StringReader(xml))

    @JvmStatic
    @Throws(NotValidRSSFeedException::class, IOException::class)
    fun parse(reader: Reader): ParsedFeed {
        try {
            val parser = Xml.newPullParser()
            // With namespaces on, prefixed tags arrive by local name: rdf:RDF as RDF, dc:date as
            // date, content:encoded as encoded, media:thumbnail as thumbnail. The when branches
            // below rely on this.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            parser.setInput(reader)
            // Skips the prolog, comments and whitespace up to the root element; a document without
            // any element is rejected.
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.eventType == XmlPullParser.END_DOCUMENT) throw NotValidRSSFeedException()
            }
            // RSS 1.0 (RDF) shares the RSS item reader. The number is how deep the feed title sits
            // under the root: rss/channel/title is two levels down, feed/title one.
            return when (parser.name) {
                "rss", "RDF" -> readFeed(parser, "item", 2, ::readRssItem)
                "feed" -> readFeed(parser, "entry", 1, ::readAtomEntry)
                else -> throw NotValidRSSFeedException()
            }
        } catch (e: XmlPullParserException) {
            // Malformed XML is reported as an invalid feed; an IOException from the reader still
            // passes through unchanged.
            throw NotValidRSSFeedException()
        }
    }

    /** The feed's title ([titleDepth] levels below the root) and its [itemTag] entries. */
    private fun readFeed(
        parser: XmlPullParser,
        itemTag: String,
        titleDepth: Int,
        readItem: (XmlPullParser) -> RSSFeedEntry
    ): ParsedFeed {
        var title: String? = null
        val entries = ArrayList<RSSFeedEntry>()
        // The root's depth; next returns false at the root's end tag, which ends the walk.
        val rootDepth = parser.depth
        while (next(parser, rootDepth)) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            // The item reader consumes the whole item subtree, so titles inside items never reach
            // the title branch. Only the first title at exactly the title depth is kept: in RSS,
            // rootDepth 1 + 2 = 3 skips the channel image's title at depth 4.
            when (parser.name) {
                itemTag -> entries.add(readItem(parser))
                "title" -> if (parser.depth == rootDepth + titleDepth && title == null) title = readText(parser)
            }
        }
        return ParsedFeed(title, entries)
    }

    private fun readRssItem(parser: XmlPullParser): RSSFeedEntry {
        val entry = newEntry()
        var description: String? = null
        // Fields are filled as their tags appear and a repeated tag overwrites, so with both
        // pubDate and dc:date the later one wins.
        val depth = parser.depth
        while (next(parser, depth)) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            // Here content is media:content, read only for its picture; the HTML body comes from
            // encoded (content:encoded).
            when (parser.name) {
                "title" -> entry.title = readText(parser)
                "link" -> entry.url = readText(parser)
                "guid" -> entry.identifier = readText(parser)
                "pubDate", "date" -> entry.post_date = formatDate(readText(parser))
                "description" -> description = readText(parser)
                "encoded" -> entry.content = readText(parser)
                "enclosure", "content", "thumbnail" -> readPicture(parser, entry)
            }
        }
        // The description is passed separately so finishEntry can prefer it for the summary and
        // fall back to it for the HTML.
        finishEntry(entry, description)
        return entry
    }

    private fun readAtomEntry(parser: XmlPullParser): RSSFeedEntry {
        val entry = newEntry()
        var summary: String? = null
        var updated: String? = null
        val depth = parser.depth
        while (next(parser, depth)) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            // content with no namespace or the Atom one holds the body; any other namespace, such
            // as media:content, carries a picture.
            when (parser.name) {
                "title" -> entry.title = readText(parser)
                "id" -> entry.identifier = readText(parser)
                "published" -> entry.post_date = formatDate(readText(parser))
                "updated" -> updated = readText(parser)
                "summary" -> summary = readText(parser)
                "content" -> if (parser.namespace == XmlPullParser.NO_NAMESPACE || parser.namespace.contains("Atom")) {
                    entry.content = readText(parser)
                } else {
                    readPicture(parser, entry)
                }
                "thumbnail" -> readPicture(parser, entry)
                "link" -> {
                    // An Atom link without rel counts as alternate. The first alternate link
                    // becomes the article URL, and the first enclosure with an image type becomes
                    // the picture if none was set before.
                    val rel = parser.getAttributeValue(null, "rel") ?: "alternate"
                    val href = parser.getAttributeValue(null, "href")
                    val type = parser.getAttributeValue(null, "type")
                    if (rel == "alternate" && entry.url == null) entry.url = href
                    if (rel == "enclosure" && type?.startsWith("image/") == true && entry.picture == null) entry.picture = href
                }
            }
        }
        // updated is only a fallback, applied after the whole entry is read, so published wins
        // even when updated comes first.
        if (entry.post_date == null && updated != null) entry.post_date = formatDate(updated)
        finishEntry(entry, summary)
        return entry
    }

    /** enclosure, media:content and media:thumbnail: the first image one is the entry's picture. */
    private fun readPicture(parser: XmlPullParser, entry: RSSFeedEntry) {
        // Elements without a url attribute are ignored. thumbnail counts as an image whatever its
        // type, while enclosure and media:content need an image/ type or medium image. The first
        // image found is kept.
        val url = parser.getAttributeValue(null, "url") ?: return
        val type = parser.getAttributeValue(null, "type")
        val medium = parser.getAttributeValue(null, "medium")
        val isImage = parser.name == "thumbnail" || type?.startsWith("image/") == true || medium == "image"
        if (isImage && entry.picture == null) entry.picture = url
    }

    /**
     * Every parsed entry starts as a TYPE_FEED_ENTRY, neither bookmarked nor dismissed; feed_id
     * and id are set later, when FeedSyncTask.storeNewEntries stores it.
     */
    private fun newEntry() = RSSFeedEntry().apply {
        type = RSSFeedEntry.TYPE_FEED_ENTRY
        bookmark = false
        dismissed = false
    }

    private fun finishEntry(entry: RSSFeedEntry, description: String?) {
        entry.title = entry.title?.trim()
        entry.url = entry.url?.trim()
        // Content wins as the HTML source for the picture, while the summary text comes from the
        // description when there is one. With both present, the summary is the description's plain
        // text and the picture the first img in the content.
        val html = entry.content ?: description
        if (html != null) {
            val document = Jsoup.parse(html)
            entry.summary = Jsoup.parse(description ?: html).text()
            if (entry.picture == null) {
                entry.picture = document.selectFirst("img[src]")?.attr("src")
            }
        }
        // Without guid or id the link serves as identifier, which storeNewEntries uses to spot
        // entries it already has.
        if (entry.identifier == null) entry.identifier = entry.url
        entry.date_updated = Date()
        // An entry with no readable date is stamped with the parse time, in the same UTC form
        // formatDate produces.
        if (entry.post_date == null) entry.post_date = outputFormat().format(Date())
    }

    /** Moves to the next event inside the element opened at [depth]; false at its end tag. */
    private fun next(parser: XmlPullParser, depth: Int): Boolean {
        val event = parser.next()
        // At an END_TAG the parser's depth is still the closing element's depth, so this stops
        // exactly at that element's end and not at a nested one's.
        return !(event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.depth == depth))
    }

    /** The element's text, CDATA included; nested markup is skipped. Leaves the parser on its end tag. */
    private fun readText(parser: XmlPullParser): String {
        // Called on the element's start tag. Text inside nested elements is collected too: a
        // nested <b>x</b> adds x.
        val depth = parser.depth
        val text = StringBuilder()
        while (next(parser, depth)) {
            if (parser.eventType == XmlPullParser.TEXT || parser.eventType == XmlPullParser.CDSECT) {
                text.append(parser.text)
            }
        }
        return text.toString().trim()
    }

    /**
     * Tried in this order, and the first pattern that parses wins. RFC 822 forms come first, with
     * numeric or named zones and with or without seconds or weekday. ISO 8601 follows, with or
     * without a fraction, and last a bare date, read as midnight UTC.
     */
    private val inputPatterns = arrayOf(
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEE, dd MMM yyyy HH:mm Z",
        "dd MMM yyyy HH:mm:ss Z",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd"
    )

    /**
     * A new formatter per call, because SimpleDateFormat is not thread-safe and FeedParser is one
     * shared object.
     */
    private fun outputFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /** An RFC 822 (RSS) or ISO 8601 (Atom) date as "yyyy-MM-dd HH:mm:ss" UTC; null if unreadable. */
    @JvmStatic
    fun formatDate(text: String): String? {
        for (pattern in inputPatterns) {
            // English locale so names such as Mon and Jan parse whatever the device language is.
            val format = SimpleDateFormat(pattern, Locale.ENGLISH)
            // UTC here makes patterns without a zone field, the literal 'Z' one and the bare date,
            // read as UTC.
            format.timeZone = TimeZone.getTimeZone("UTC")
            try {
                // Example: a time of 15:04:05 +0100 parses with the first pattern and is written
                // out as 14:04:05.
                return outputFormat().format(format.parse(text.trim())!!)
            } catch (e: ParseException) {
                // try the next pattern
            }
        }
        return null
    }
}
