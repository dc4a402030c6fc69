/*
 * Checked exception with an optional message; passing a null message to the message constructor
 * throws.
 */
package hu.lorvaza.database;

import kotlin.jvm.internal.Intrinsics;

public final class FilenameGenerationException extends Exception {
    public FilenameGenerationException() {
    }

    public FilenameGenerationException(String s) {
        super(s);
        Intrinsics.checkNotNullParameter(s, "s");
    }
}
