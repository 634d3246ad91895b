/*
 * The overloads forward a message, a cause or both, so a wrapped IOException keeps its stack as
 * cause.
 */
package fr.m2m.hal.exceptions;

/**
 * An internal failure of the HAL: a missing or unreadable file, an incoherent configuration.
 */
public class HALInternalException extends HALException {

    public HALInternalException(final String message) {
        super(message);
    }

    public HALInternalException(final Throwable cause) {
        super(cause);
    }

    public HALInternalException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
