/*
 * Unchecked exception whose message is always the fixed text "Not supported!".
 */
package hu.lorvaza.newsfeedlauncher

class NotSupportedOperationException : RuntimeException("Not supported!")
