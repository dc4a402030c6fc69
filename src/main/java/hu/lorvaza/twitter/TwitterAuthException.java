/*
 * Base for unchecked Twitter authentication errors; it takes a message and, optionally, the
 * underlying cause.
 */
package hu.lorvaza.twitter;

public class TwitterAuthException extends TwitterException {
	public TwitterAuthException(String message) {
		super(message);
	}

	public TwitterAuthException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public static final Companion Companion = new Companion();

	public static final class Companion {
		public Companion() {
		}
	}
}
