/*
 * Tests Parser directly through a small subclass that calls its protected cleanHtml and records
 * what its two callbacks receive. Parsing the same page twice, the second time with lead-image
 * extraction, covers the kept text, the selector stored in ArticleConfig and the og:image reported
 * through onContentLoaded. The second test wraps the whole story in an extra inner div.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.lorvaza.database.ArticleConfig;
import hu.lorvaza.newsfeedlauncher.newsFeed.parser.Parser;
import org.junit.Test;

/**
 * Parser keeps the article's heading and paragraphs and drops the page's menu, sidebar and
 * footer; the element it chose is remembered in the site's ArticleConfig.
 */
public class ParserTest {
  private static final String PAGE = "<html><head><title>Site</title>"
      + "<meta property=\"og:image\" content=\"http://127.0.0.1/lead.jpg\"></head><body>"
      + "<nav><a href=\"/\">Home</a> <a href=\"/world\">World news section</a></nav>"
      + "<div class=\"sidebar\"><p>Subscribe to our newsletter, today, for free, now and ever.</p></div>"
      + "<div id=\"story\">"
      + "<h3>The river rose overnight</h3>"
      + "<p>The river rose by two metres overnight, flooding the lower town, the harbour and the old mill.</p>"
      + "<p>Residents were woken at three in the morning, and most of them left before the water reached the square.</p>"
      + "</div>"
      + "<footer><p>Copyright, all rights reserved, contact us, privacy policy, terms of use.</p></footer>"
      + "</body></html>";

  /**
   * Starts every parser with a new ArticleConfig, so no selector remembered for a site affects
   * which element is chosen.
   */
  static final class TestParser extends Parser {
    String parsed;
    String loaded;

    TestParser() {
      setArticleConfig(new ArticleConfig());
    }

    /**
     * Each field keeps only the last value its callback received, and stays null until cleanHtml
     * calls it.
     */
    @Override public void onContentLoaded(String text) { loaded = text; }

    @Override protected void onContentParsed(String parsedText) { parsed = parsedText; }

    void parse(String html, boolean extractLeadImage) { cleanHtml(html, extractLeadImage); }

    ArticleConfig config() { return getArticleConfig(); }
  }

  @Test public void keepsTitleAndTextAndDropsBoilerplate() {
    TestParser parser = new TestParser();
    parser.parse(PAGE, false);

    String html = parser.parsed;
    assertTrue(html, html.contains("The river rose overnight"));
    assertTrue(html, html.contains("flooding the lower town"));
    assertTrue(html, html.contains("Residents were woken at three"));
    assertFalse(html, html.contains("World news section"));
    assertFalse(html, html.contains("newsletter"));
    assertFalse(html, html.contains("Copyright"));
    // The stored selector is id "story", the div the text was taken from.
    assertEquals(new ArticleConfig.Selector("id", "story"), parser.config().getTopElement());

    parser.parse(PAGE, true);
    // With extractLeadImage true, onContentLoaded receives the og:image address.
    assertEquals("http://127.0.0.1/lead.jpg", parser.loaded);
  }

  /** The text of a div that is the only child of another stays when the two are merged. */
  @Test public void keepsTheTextOfANestedDiv() {
    TestParser parser = new TestParser();
    // The inner div opens with its own text before a b element and ends just before story closes,
    // making it story's only child. The extra closing tag keeps the markup balanced.
    parser.parse(PAGE.replace("<div id=\"story\">", "<div id=\"story\"><div>The water came at night, <b>without warning</b>.")
        .replace("</div><footer>", "</div></div><footer>"), false);
    assertTrue(parser.parsed, parser.parsed.contains("The water came at night"));
  }
}
