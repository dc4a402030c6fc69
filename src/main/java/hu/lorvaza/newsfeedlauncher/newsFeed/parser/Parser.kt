/*
 * Turns raw article HTML into a cleaned content fragment. cleanHtml rewrites markup with regexes,
 * parses it with Jsoup, strips unwanted and empty nodes and flattens nested divs; extractArticle
 * then picks one top element and prepareArticle prunes it. The top element comes from the stored
 * ArticleConfig selector, or, when there is none, from scoring the parents of long paragraphs.
 * Results reach subclasses through onContentLoaded (lead image URL, sent first) and
 * onContentParsed (final HTML). The config must be set before cleanHtml runs; scoring writes the
 * winner's id or class back into it, and a selector that fails to match is removed.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.parser

import hu.lorvaza.database.ArticleConfig
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.floor
import kotlin.math.roundToInt
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.select.Elements

/**
 * Subclasses supply the two callbacks and set articleConfig, then drive everything through
 * cleanHtml.
 */
abstract class Parser protected constructor() {

    /**
     * Backing field for articleConfig; extractArticle dereferences it with !!, so it must be
     * non-null by then.
     */
    private var config: ArticleConfig? = null

    /**
     * Used only by getClassWeight on class and id values, where a match costs 25 points. find()
     * matches substrings case-insensitively, so a class such as "site-footer" matches "foot".
     */
    private val unlikelyCandidates = Pattern.compile(
        (
            "(?i)"
                + "combx"
                + "|comment"
                + "|contact"
                + "|foot"
                + "|footer"
                + "|footnote"
                + "|link"
                + "|media"
                + "|meta"
                + "|promo"
                + "|related"
                + "|scroll"
                + "|shoutbox"
                + "|sponsor"
                + "|tags"
                + "|widget"
                + "|comments"
            ),
    )

    /**
     * Adds 25 points in getClassWeight; a class matching both patterns nets zero, e.g.
     * "post-comments" gives +25 and -25.
     */
    private val maybeCandidates =
        Pattern.compile(("(?i)" + "article" + "|body" + "|content" + "|entry" + "|hentry" + "|page" + "|pagination" + "|post"))

    /**
     * Matched against tag names in extractArticle with find(), so any tag name containing one of
     * these words, such as "footer" containing "foot", is removed.
     */
    private val unlikelyTags =
        Pattern.compile(("(?i)" + "combx" + "|comment" + "|disqus" + "|foot" + "|header" + "|menu" + "|meta" + "|rss" + "|shoutbox" + "|sidebar" + "|sponsor" + "|fb:like" + "|aside"))

    protected var articleConfig: ArticleConfig?
        get() = config
        set(value) {
            config = value
        }

    /**
     * Called only when cleanHtml is asked for a lead image and findLeadImage returns one, and
     * always before onContentParsed.
     */
    abstract fun onContentLoaded(text: String)

    /**
     * Receives the final article HTML after extraction, pruning and break normalization.
     */
    protected abstract fun onContentParsed(parsedText: String)

    /**
     * The order matters: regex rewrites run on the raw string, head handling happens before
     * parsing, node removal precedes the div flattening, and extraction works on the flattened
     * tree.
     */
    protected fun cleanHtml(html: String, extractLeadImage: Boolean) {
        /* Get rid of duplicate <br> and replace <font> with <span> */
        // Replace 2 or more <br> with a paragraph break
        val brPattern = Pattern.compile("(?i)(<br[^>]*>[ \\n\\r\\t]*){2,}")
        // Two or more br tags, with only whitespace between them, become a paragraph break, e.g.
        // "a<br><br/>b" becomes "a</p><p>b".
        var clean = brPattern.matcher(html).replaceAll("</p><p>")
        // Replace font tags with span
        clean = Pattern.compile("(?i)<(/?)font[^>]*>").matcher(clean).replaceAll("<\$1span>")
        // Replace dl and dd tags with div
        clean = Pattern.compile("(?i)<(dl|dd)").matcher(clean).replaceAll("<\$1div>")

        // Remove all comments <!-- -->
        val commentPattern = Pattern.compile("(?s)<!--.*?-->")
        // (?s) lets the dot cross newlines and the lazy .*? ends at the first "-->", so each
        // comment is removed separately.
        clean = commentPattern.matcher(clean).replaceAll("")

        // Replace table tags with lists and paragraphs
        if (clean.contains("<table")) {
            // Tables are flattened into lists: thead and tbody disappear, table becomes ul, tr
            // becomes li and td becomes p, so "<table><tr><td>x</td></tr></table>" turns into
            // "<ul><li><p>x</p></li></ul>"; th is left as it is.
            clean = Pattern.compile("(?i)<(/?)tbody[^>]*>|(?i)<(/?)thead[^>]*>")
                .matcher(clean)
                .replaceAll("")
            clean = Pattern.compile("(?i)<(/?)table[^>]*>")
                .matcher(clean)
                .replaceAll("<\$1ul>")
            clean = Pattern.compile("(?i)<(/?)tr[^>]*>")
                .matcher(clean)
                .replaceAll("<\$1li>")
            clean = Pattern.compile("(?i)<(/?)td[^>]*>")
                .matcher(clean)
                .replaceAll("<\$1p>")
        }

        val doc: Document

        // With a lead image requested, the head is kept so its meta tags are visible to
        // findLeadImage; the head tag is removed anyway afterwards by ignoredTags.
        if (extractLeadImage) {
            doc = Jsoup.parse(clean)
            val leadImageURL = findLeadImage(doc)
            if (leadImageURL != null) {
                onContentLoaded(leadImageURL)
            }
        } else {
            val maxHeadIndex: Int = clean.length
            // Remove the contents of the <head> block
            var headStart = clean.indexOf("<head>", 0)
            // When "<head>" is absent, headStart is -1, which String.indexOf treats as a search
            // from the start; the check below then skips the cut.
            val headEnd = clean.indexOf("</head>", headStart)
            if (headStart != -1 && headEnd != -1) {
                // Skipping the six characters of "<head>" keeps both tags and drops only what lies
                // between them, so "<head><title>t</title></head>" becomes "<head></head>". Only
                // an exact lowercase "<head>" with no attributes is found.
                headStart += 6
                clean = clean.substring(0, headStart) + clean.substring(headEnd)
            }
            doc = Jsoup.parse(clean)
        }

        // Remove any nodes that shouldn't be displayed
        for (i in ignoredTags.indices) {
            // img is among the ignored tags, so body images are gone from here on; the lead image
            // has already been read from meta tags.
            doc.getElementsByTag(ignoredTags[i]).remove()
        }
        for (i in ignoredClasses.indices) {
            // getElementsByClass matches any one class token of an element, not the whole class
            // attribute.
            doc.getElementsByClass(ignoredClasses[i]).remove()
        }

        // We remove ugly comment fields
        val comments: Elements = doc.getElementsByAttributeValue("id", "comments")
        for (i in comments.indices) {
            comments[i].remove()
        }

        // Remove stylesheets
        val links = doc.getElementsByTag("link")
        for (i in links.indices) {
            // Only an exact "stylesheet" rel value is matched.
            if (links[i].attr("rel") == "stylesheet") {
                links[i].remove()
            }
        }

        // Remove all block elements that are empty or have no text.
        val allElements: Elements = doc.select("*")

        // The selection is a snapshot taken before removal, so descendants of a removed block are
        // still visited, but inside the detached subtree.
        for (i in allElements.indices) {
            val e: Element = allElements[i]
            // A block counts as empty if it has no child nodes or no text in any descendant, so a
            // block holding only markup without text is dropped.
            if (e.childNodeSize() == 0 || !e.hasText()) {
                if (e.isBlock()) {
                    e.remove()
                }
            }
        }

        // Remove all empty spans
        val spans: Elements = doc.getElementsByTag("span")
        for (i in spans.indices) {
            if (!spans[i].hasText()) {
                spans[i].remove()
            }
        }

        // Remove empty links
        val anchors: Elements = doc.getElementsByTag("a")
        for (i in anchors.indices) {
            // Anchors with no text are removed even when they hold other elements.
            if (anchors[i].childNodeSize() == 0 || !anchors[i].hasText()) {
                anchors[i].remove()
            }
        }

        // Remove nested single-child divs
        var hasChange = true

        // The scan repeats until a full pass finds no div whose only child element is a div. Each
        // change lifts the grandchild nodes, text included, into the outer div and deletes the
        // inner div.
        while (hasChange) {
            hasChange = false
            val divs: Elements = doc.getElementsByTag("div")
            for (i in divs.indices) {
                val div: Element = divs[i]

                // If the div has just one child and that's a div, we can remove it
                val children: Elements = div.children()
                if (children.size == 1) {
                    val child = children[0]

                    if (child.tagName().equals("div", ignoreCase = true)) {
                        val childCount = child.childNodeSize()
                        if (childCount > 0) {
                            val grandchildren: Collection<Node> = child.childNodes()
                            if (!grandchildren.isEmpty()) {
                                // insertChildren moves the grandchildren, placing them at index 0,
                                // ahead of any text nodes the outer div already had; the inner
                                // div's own attributes are lost when it is removed next.
                                div.insertChildren(0, grandchildren)
                            }
                        }
                        child.remove()
                        // Each change deletes one div, so the outer loop always ends.
                        hasChange = true
                    }
                }
            }
        }

        // Clean up html
        clean = extractArticle(doc)
        // Break cleanup runs on the serialized HTML after extraction, since prepareArticle removes
        // childless elements such as br.
        clean = normalizeBreaks(clean)
        onContentParsed(clean)
    }

    private fun findLeadImage(doc: Document): String? {
        var topImageURL: String?
        var src: String
        val metas = doc.getElementsByTag("meta")
        for (i in metas.indices) {
            val meta = metas[i]
            if (meta.hasAttr("property")) {
                when {
                    "og:image".equals(meta.attr("property"), ignoreCase = true) -> {
                        topImageURL = meta.attr("content")
                        if (topImageURL != null) {
                            val lcSrc = topImageURL.lowercase(Locale.getDefault())
                            return if (lcSrc.contains("logo") || lcSrc.contains("favicon")) {
                                null
                            } else {
                                topImageURL
                            }
                        }
                        return null
                    }
                    "twitter:image".equals(meta.attr("property"), ignoreCase = true) -> {
                        topImageURL = meta.attr("content")
                        if (topImageURL != null) {
                            src = topImageURL.lowercase(Locale.getDefault())
                            return if (src.contains("logo") || src.contains("favicon")) {
                                null
                            } else {
                                topImageURL
                            }
                        }
                        return null
                    }
                }
            }
        }
        return null
    }

    // Returns the 1-based index of the last non-empty part after splitting, or 0 if there is none
    private fun countCommaSeparated(text: String, separator: String): Int {
        // Example: "a,b," splits into "a", "b", "" and returns 2; "a,,b" returns 3; text without a
        // comma returns 1, and "" returns 0.
        val parts = text.split(separator)
        for (i in parts.indices.reversed()) {
            if (parts[i].isNotEmpty()) {
                return i + 1
            }
        }
        return 0
    }


    /**
     * Either reuses the element named by the stored selector or scores candidates, then wraps the
     * winner in a new div and prunes it. The contentScore attributes written here stay on the
     * elements and are read again by removeConditionally.
     */
    private fun extractArticle(doc: Document): String {
        // Throws if articleConfig was never set.
        val config = this.config!!

        var body: Element = doc
        val articleContent = Element("div")

        var topElement: Element? = null

        val selector = config.topElement
        // A stored selector is accepted only when it matches exactly one element; no match or
        // several matches removes it from the config, so the next call scores again.
        if (selector != null) {
            topElement = if ("tag" == selector.name) {
                val elementsByTag = body.getElementsByTag(selector.name)
                if (elementsByTag.size == 1) {
                    elementsByTag[0]
                } else null
            } else {
                val elementsByAttributeValue =
                    body.getElementsByAttributeValue(selector.name, selector.value)
                if (elementsByAttributeValue.size == 1) {
                    elementsByAttributeValue[0]
                } else null
            }

            if (topElement == null) {
                config.removeTopElement(selector)
            }
        } else {
            // Without a stored selector, the search is narrowed to the first schema.org
            // NewsArticle microdata element, when the page has one.
            val list = body.getElementsByAttributeValue("itemtype", "http://schema.org/NewsArticle")
            if (!list.isEmpty()) {
                body = list[0]
            }
        }

        // Extract content from the bodyElement

        try {
            // One pass removes elements whose tag name matches unlikelyTags and renames childless
            // divs to p so they take part in paragraph scoring.
            val allElements = body.allElements
            for (i in 0 until allElements.size) {
                val ele: Element = allElements[i]
                val matcher: Matcher = unlikelyTags.matcher(ele.tagName())
                try {
                    if (matcher.find()) {
                        ele.remove()
                        continue
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
                if (ele.childNodeSize() == 0 && ele.tagName().equals("div", ignoreCase = true)) {
                    ele.tagName("p")
                }
            }

            val candidates = Elements()

            if (topElement == null) {
                val allParagraphs = body.getElementsByTag("p")

                var ele: Element
                for (i in 0 until allParagraphs.size) {
                    ele = allParagraphs[i]
                    // A paragraph inside a blockquote credits the blockquote's parent, so quoted
                    // text scores the surrounding container.
                    var parent = ele.parent()!!

                    if ("blockquote".equals(parent.tagName(), ignoreCase = true)) {
                        parent = parent.parent()!!
                    }

                    val grandParent = parent.parent()!!

                    val childTextContent = ele.text()
                    val subParagrahContentLength = childTextContent.length
                    // Paragraphs under 25 characters are skipped entirely, so their parents never
                    // become candidates through them.
                    if (subParagrahContentLength < 25) {
                        continue
                    }

                    // The contentScore attribute also marks an element as already seen: the first
                    // visit seeds it with getTagScore and adds it to candidates once.
                    if (parent.attr("contentScore").isEmpty()) {
                        val parentScore = getTagScore(parent)
                        parent.attr("contentScore", Integer.toString(parentScore))
                        candidates.add(parent)
                    }
                    if (grandParent.attr("contentScore").isEmpty()) {
                        val grandParentScore = getTagScore(grandParent)
                        grandParent.attr("contentScore", Integer.toString(grandParentScore))
                        candidates.add(grandParent)
                    }

                    // Example: a 250-character paragraph whose last non-empty comma part is the
                    // fourth gives 1 + 4 + floor(2.5) = 7; the parent gains 7 and the grandparent
                    // 7 / 2 = 3.
                    var contentScore = 1
                    contentScore += countCommaSeparated(childTextContent, ",")
                    // The length bonus is capped at 3, reached at 300 characters.
                    contentScore += Math.min(floor(subParagrahContentLength / 100.0f).toInt(), 3)

                    val prevContentScore = Integer.parseInt(parent.attr("contentScore"))
                    parent.attr("contentScore", Integer.toString(prevContentScore + contentScore))
                    val prevGrandParentScore = Integer.parseInt(grandParent.attr("contentScore"))
                    grandParent.attr("contentScore", Integer.toString(prevGrandParentScore + contentScore / 2))
                }
            }

            if (topElement == null) {
                var topCandidate: Element? = null
                var topRating = 0
                for (i in 0 until candidates.size) {
                    val candidate = candidates[i]
                    var score = Integer.parseInt(candidate.attr("contentScore"))
                    // Scores are scaled by the share of non-link markup: a score of 20 with link
                    // density 0.25 gives newScore 75 and 20 * 75 / 100 = 15.
                    val newScore = (100 * (1 - getLinkDensity(candidate))).roundToInt()
                    score = score * newScore / 100

                    // The first candidate is taken even with a negative score; on a tie the
                    // earlier candidate stays.
                    if (score > topRating || topCandidate == null) {
                        topRating = score
                        topCandidate = candidate
                    }
                }

                if (topCandidate == null) {
                    // Reached when no paragraph of 25 or more characters was found.
                    throw TopCandidateNotFoundException()
                }

                topElement = topCandidate

                // The id is preferred over the class for the stored selector; an element with
                // neither leaves the config unchanged, so the next page is scored again.
                if (topCandidate.id().isNotEmpty()) {
                    config.topElement = ArticleConfig.Selector("id", topCandidate.id())
                } else if (topCandidate.className().isNotEmpty()) {
                    config.topElement = ArticleConfig.Selector("class", topCandidate.className())
                }
            }

            // appendChild moves the top element out of the document into the wrapper div.
            articleContent.appendChild(topElement)
            // So we have all of the content that we need. Now we clean it up for presentation.
            articleContent.removeAttr("contentScore")
        } catch (e: IllegalStateException) {
            // Keep whatever has been collected so far
        }

        // Runs even after an IllegalStateException, on whatever the wrapper holds, possibly
        // nothing.
        prepareArticle(articleContent)

        return articleContent.html()
    }

    /**
     * Removes styles, then forms, objects, h1 and iframes, plus the h2 when there is exactly one,
     * then prunes tables, lists and divs by score, then empty paragraphs, and finally every
     * element left without child nodes.
     */
    private fun prepareArticle(articleContent: Element) {
        removeStyles(articleContent)

        removeElementsByTag(articleContent, "form")
        removeElementsByTag(articleContent, "object")
        removeElementsByTag(articleContent, "h1")

        if (articleContent.getElementsByTag("h2").size == 1) {
            removeElementsByTag(articleContent, "h2")
        }
        removeElementsByTag(articleContent, "iframe")

        removeConditionally(articleContent, "table")
        removeConditionally(articleContent, "ul")
        removeConditionally(articleContent, "div")

        val paragraphs = articleContent.getElementsByTag("p")

        // Paragraphs with no img, embed or object and only whitespace or control characters as
        // HTML are removed.
        for (i in paragraphs.indices.reversed()) {
            val paragraph = paragraphs[i]
            val imgCount = paragraph.getElementsByTag("img").size
            val embedCount = paragraph.getElementsByTag("embed").size
            val objectCount = paragraph.getElementsByTag("object").size

            if (imgCount == 0 && embedCount == 0 && objectCount == 0) {
                if (getTrimmedHtml(paragraph)
                        .isEmpty()
                ) {
                    paragraph.remove()
                }
            }
        }

        removeEmptyElements(articleContent)
    }

    /**
     * Works bottom-up: children are handled first, so a parent whose children were all removed is
     * then removed too. childNodeSize counts text nodes, so an element holding only text stays,
     * while void elements such as br are removed.
     */
    private fun removeEmptyElements(element: Element) {
        if (element.childNodeSize() > 0) {
            val children = element.children()
            for (i in 0 until children.size) {
                removeEmptyElements(children[i])
            }
        }

        val parent = element.parent()
        // The parent check keeps the root wrapper even when it ends up empty.
        if (parent != null && element.childNodeSize() == 0) {
            element.remove()
        }
    }

    private fun removeElementsByTag(element: Element, tag: String) {
        // getElementsByTag includes the element itself when its tag matches.
        val elements = element.getElementsByTag(tag)
        for (i in 0 until elements.size) {
            elements[i].remove()
        }
    }

    /**
     * Recurses over all child nodes, text nodes included; the style attribute of the node passed
     * in is left alone.
     */
    private fun removeStyles(node: Node) {
        if (node.childNodeSize() > 0) {
            val childList = node.childNodes()
            for (i in 0 until childList.size) {
                val child = childList[i]

                child.removeAttr("style")
                removeStyles(child)
            }
        }
    }

    private fun removeConditionally(element: Element, tag: String) {
        val tagsList = element.getElementsByTag(tag)
        val tagsListLength = tagsList.size

        // getElementsByTag lists ancestors before descendants, so walking backwards handles nested
        // elements before the ones that contain them.
        for (i in tagsListLength - 1 downTo 0) {
            val currentElement = tagsList[i]
            var weight = getClassWeight(currentElement)
            var score = 0
            try {
                // An element never scored has an empty contentScore, which fails parsing and
                // leaves score at 0.
                score = Integer.parseInt(currentElement.attr("contentScore"))
            } catch (e: NumberFormatException) {
            }

            // Example: class "comment" gives weight -25; with a contentScore of 10 the sum is -15,
            // so the element is removed.
            if (weight + score < 0) {
                currentElement.remove()
            } else if (countCommaSeparated(
                    getTrimmedHtml(currentElement),
                    ","
                ) < 10
            ) {
                var p = currentElement.getElementsByTag("p").size
                val img = currentElement.getElementsByTag("img").size
                var li = currentElement.getElementsByTag("li").size - 100
                val input = currentElement.getElementsByTag("input").size

                val linkDensity = getLinkDensity(currentElement)
                val contentLength = getTrimmedHtml(currentElement).length
                var toRemove = false

                if (img > p) {
                    toRemove = true
                } else if (li > p && tag.equals("ul", ignoreCase = true) && tag.equals("ol", ignoreCase = true)) {
                    toRemove = true
                } else if (input.toFloat() > floor(p / 3.0f)) {
                    toRemove = true
                } else if (contentLength < 25 && (img == 0 || img > 2)) {
                    toRemove = true
                } else if (weight < 25 && linkDensity > 0.2) {
                    toRemove = true
                } else if (weight >= 25 && linkDensity > 0.5) {
                    toRemove = true
                }

                if (toRemove) {
                    try {
                        currentElement.remove()
                    } catch (e: IllegalArgumentException) {
                    }
                }
            }
        }
    }

    /**
     * Measured on HTML length, not visible text. Example: an element of 400 characters whose
     * anchors hold 100 characters of inner HTML gives 0.25. The anchor tags themselves count only
     * toward the element's length.
     */
    private fun getLinkDensity(element: Element): Float {
        val links = element.getElementsByTag("a")
        val textLength = getTrimmedHtml(element).length.toFloat()
        var linkLength = 0
        for (i in 0 until links.size) {
            linkLength += getTrimmedHtml(links[i]).length
        }

        return linkLength / textLength
    }

    /**
     * The class and the id each add or subtract 25, so the result lies between -50 and 50.
     */
    private fun getClassWeight(e: Element): Int {
        var weight = 0
        var classNameValue = e.className()
        val length = classNameValue.length

        if (length > 0) {
            if (unlikelyCandidates.matcher(classNameValue)
                    .find()
            ) weight -= 25
            if (maybeCandidates.matcher(classNameValue)
                    .find()
            ) weight += 25
        }

        classNameValue = e.id()
        if (classNameValue.isNotEmpty()) {
            classNameValue = classNameValue.lowercase(Locale.getDefault())
            if (unlikelyCandidates.matcher(classNameValue)
                    .find()
            ) weight -= 25
            if (maybeCandidates.matcher(classNameValue)
                    .find()
            ) weight += 25
        }
        return weight
    }

    /**
     * Example: a div with class "content" scores 5 + 25 = 30; an li with class "comment" scores -3
     * - 25 = -28.
     */
    private fun getTagScore(tag: Element): Int {
        val tagName = tag.tagName().uppercase(Locale.getDefault())
        var score = 0
        when (tagName) {
            "DIV" -> score += 5
            "BLOCKQUOTE", "PRE", "TD" -> score += 3
            "ADDRESS", "OL", "UL", "DL", "DD", "DT", "LI", "FORM" -> score -= 3
            "H1", "H2", "H3", "H4", "H5", "H6", "TH" -> score -= 5
            else -> {
            }
        }
        return score + getClassWeight(tag)
    }

    // Element html with leading and trailing whitespace and control characters removed
    private fun getTrimmedHtml(element: Element): String {
        val htmlOfElement: String = element.html()
        val len = htmlOfElement.length
        var start = 0
        var end = len - 1
        var foundContent = false

        // The scan moves start forward until the first character above a space, then moves end
        // backward from the last character. Example: "  <b>x</b>\n" yields "<b>x</b>". Empty or
        // all-blank HTML yields "".
        for (i in 0..end) {
            val current = if (foundContent) end else start
            val c = htmlOfElement[current]
            val isSpace = c <= ' '

            if (!foundContent) {
                if (isSpace) {
                    start++
                } else {
                    foundContent = true
                }
            } else {
                if (isSpace) {
                    end--
                } else {
                    break
                }
            }
        }
        return htmlOfElement.subSequence(startIndex = start, endIndex = end + 1).toString()
    }

    /**
     * Example: "<br><br /> &nbsp;<p>" first collapses to "<br /><p>", then the br before the p is
     * dropped, leaving "<p>".
     */
    private fun normalizeBreaks(content: String): String {
        var ret = collapseBrTags(content)
        ret = fixBrBeforeParagraph(ret)
        return ret
    }

    /**
     * Any run of br tags, including runs separated by whitespace or &nbsp, collapses to one "<br
     * />".
     */
    private fun collapseBrTags(s: String) =
        s.replace(Regex("(<br\\s*/?>(\\s|&nbsp;?)*)+"), "<br />")

    // remove any <br> tags before a <p>
    private fun fixBrBeforeParagraph(s: String) = s.replace(Regex("<br[^>]*>\\s*<p"), "<p")


    companion object {

        // Always "Parser", the simple name of this base class, whatever the subclass.
        val tag: String = Parser::class.java.simpleName

        // Removed from the whole document in cleanHtml before any scoring; head is removed only
        // after findLeadImage has read its meta tags.
        private val ignoredTags = arrayOf(
            "head",
            "nav",
            "script",
            "noscript",
            "style",
            "iframe",
            "input",
            "img",
            "footer"
        )
        // Each entry is matched as a single class token through getElementsByClass.
        private val ignoredClasses = arrayOf(
            "cookie-warning-content",
            "comments",
            "hirlevel",
            "related",
            "hirlevel-feliratkozo-doboz",
            "gallery",
            "modal",
            "fb_reset",
            "pp-list"
        )
    }
}
