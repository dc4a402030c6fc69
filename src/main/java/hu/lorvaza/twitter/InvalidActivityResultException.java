/*
 * Unchecked authentication exception for an activity result that cannot be used.
 */
package hu.lorvaza.twitter;

public final class InvalidActivityResultException extends TwitterAuthException {

	public InvalidActivityResultException(String message) {
		super(message);
	}
}
