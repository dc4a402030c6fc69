package hu.lorvaza.twitter;

/**
 * Base for authentication failures; unchecked because it extends TwitterException.
 */
public class TwitterAuthException extends TwitterException {
	public TwitterAuthException(String s) {
		super(s);
	}

	public TwitterAuthException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public static final Companion Companion = new Companion();

	public static final class Companion {
		public Companion() {
		}
	}
}
