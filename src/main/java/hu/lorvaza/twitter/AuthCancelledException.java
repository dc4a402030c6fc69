/*
 * Unchecked authentication exception, through TwitterAuthException, for a cancelled sign-in.
 */
package hu.lorvaza.twitter;

public final class AuthCancelledException extends TwitterAuthException {

	public AuthCancelledException(String message) {
		super(message);
	}
}
