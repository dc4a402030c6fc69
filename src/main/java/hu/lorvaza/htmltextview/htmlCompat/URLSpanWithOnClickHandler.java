/*
 * A link span that lets a listener handle a click first and opens the URL the usual URLSpan way
 * only when the listener declines.
 */
package hu.lorvaza.htmltextview.htmlCompat;

import android.text.style.URLSpan;
import android.view.View;

public final class URLSpanWithOnClickHandler extends URLSpan {
    public final HrefTagClickListener hrefTagClickListener;
    public final String url;
    public final String spannedText;

    public URLSpanWithOnClickHandler(String url, String spannedText, HrefTagClickListener hrefTagClickListener) {
        super(url);
        this.url = url;
        this.spannedText = spannedText;
        this.hrefTagClickListener = hrefTagClickListener;
    }

    @Override
    public void onClick(View widget) {
        // Returning true from the listener consumes the click; false falls through to the default
        // handling.
        if (!this.hrefTagClickListener.onHrefClick(widget, this.spannedText, this.url)) {
            super.onClick(widget);
        }
    }
}
