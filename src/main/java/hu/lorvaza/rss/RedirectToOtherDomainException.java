/*
 * IOException for a redirect to another domain; its message must be non-null, or construction
 * throws NullPointerException.
 */
package hu.lorvaza.rss;

import java.io.IOException;
import java.util.Objects;

public final class RedirectToOtherDomainException extends IOException {
	public RedirectToOtherDomainException(String message) {
		super(message);
		Objects.requireNonNull(message);
	}
}
