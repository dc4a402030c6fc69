/*
 * Checked exception that carries only its cause when restoring a settings backup fails.
 */
package hu.lorvaza.newsfeedlauncher.settings.backup;

public final class RestoreFailedException extends Exception {
	public RestoreFailedException(final Throwable cause) {
		super(cause);
	}
}
