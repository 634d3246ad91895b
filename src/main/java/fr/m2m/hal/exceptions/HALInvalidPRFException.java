/*
 * Carries only a caller-written message with no cause.
 */
package fr.m2m.hal.exceptions;

/**
 * A PRF above what the acquisition can sustain.
 */
public class HALInvalidPRFException extends HALException {

    public HALInvalidPRFException(final String message) {
        super(message);
    }
}
