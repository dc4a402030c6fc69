/*
 * Bare Exception subclass; only its type carries meaning, with no message.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.parser

class TopCandidateNotFoundException : Exception()
