/*
 * Unchecked exception whose message is always the fixed text "Not supported!".
 */
package hu.lorvaza.utils;

public final class NotSupportedOperationException extends RuntimeException {
	public NotSupportedOperationException() {
		super("Not supported!");
	}
}
