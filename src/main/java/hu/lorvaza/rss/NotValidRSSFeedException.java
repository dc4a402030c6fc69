/*
 * Checked exception with no message or cause, signalling content that is not a valid RSS feed.
 */
package hu.lorvaza.rss;

public final class NotValidRSSFeedException extends Exception {
	public NotValidRSSFeedException() {

	}
}
