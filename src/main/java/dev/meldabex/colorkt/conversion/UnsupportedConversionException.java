/*
 * Unchecked exception with an optional message; the message constructor rejects a null message by
 * throwing.
 */
package dev.meldabex.colorkt.conversion;

import kotlin.jvm.internal.Intrinsics;

public final class UnsupportedConversionException extends RuntimeException {
    public UnsupportedConversionException() {
    }

    public UnsupportedConversionException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
