package hu.lorvaza.twitter;

/**
 * Unchecked root of the Twitter errors, so callers are not forced to catch it.
 */
public class TwitterException extends RuntimeException {

	public TwitterException(String s) {
		super(s);
	}

	public TwitterException(String s, Throwable throwable) {
		super(s, throwable);
	}
}
