/*
 * Unchecked Twitter exception whose protected constructor always passes a null message.
 */
package hu.lorvaza.twitter;

public final class TwitterApiException extends TwitterException {
	protected TwitterApiException() {
		super(null);
	}

	public static final Companion Companion = new Companion();

	public static final class Companion {
		public Companion() {
		}
	}
}
