/*
 * IOException for a redirect from http to https; its message must be non-null, or construction
 * throws NullPointerException.
 */
package hu.lorvaza.rss;

import java.io.IOException;
import java.util.Objects;

public final class RedirectFromHttpToHttpsException extends IOException {
	public RedirectFromHttpToHttpsException(String message) {
		super(message);
		Objects.requireNonNull(message);
	}
}
