/*
 * Checked exception with no message, raised when no top candidate is found while parsing.
 */
package hu.lorvaza.rss.parser;

public final class TopCandidateNotFoundException extends Exception {
	public TopCandidateNotFoundException() {

	}
}
