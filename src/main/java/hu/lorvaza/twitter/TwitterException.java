/*
 * Root unchecked exception for Twitter errors, so callers need not declare it; it takes a message
 * and an optional cause.
 */
package hu.lorvaza.twitter;

public class TwitterException extends RuntimeException {

	public TwitterException(String message) {
		super(message);
	}

	public TwitterException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
