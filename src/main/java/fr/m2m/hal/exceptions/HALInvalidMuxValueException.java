/*
 * Carries only a caller-written message, with no cause chained.
 */
package fr.m2m.hal.exceptions;

/**
 * Channels that the multiplexer cannot route at the same time.
 */
public class HALInvalidMuxValueException extends HALException {

    public HALInvalidMuxValueException(final String message) {
        super(message);
    }
}
