/*
 * IOException subtype with no added state, so callers can tell it apart only by its type.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.errors;

import java.io.IOException;

public final class HttpAccessException extends IOException {
}
