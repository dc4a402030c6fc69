/*
 * Checked exception holding a web view error, with its numeric code and description kept in public
 * fields apart from the message.
 */
package hu.lorvaza.twitter.identity;

public final class WebViewException extends Exception {
	public final int errorCode;
	public final String description;

	public WebViewException(final int errorCode, final String message, final String description) {
		super(message);
		this.errorCode = errorCode;
		this.description = description;
	}

	public static final Companion Companion = new Companion();

	public static final class Companion {
		public Companion() {
		}
	}
}
