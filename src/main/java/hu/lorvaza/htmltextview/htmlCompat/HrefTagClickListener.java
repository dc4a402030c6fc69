package hu.lorvaza.htmltextview.htmlCompat;

import android.view.View;

/**
 * Gets the clicks on a link span first.
 */
public interface HrefTagClickListener {
    /**
     * Returns true when the click was handled, false to let the span open the url.
     */
    boolean onHrefClick(View widget, String spannedText, String url);
}
