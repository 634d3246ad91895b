/*
 * A HAL type, not java.lang.UnsupportedOperationException, so catch blocks for one do not catch
 * the other.
 */
package fr.m2m.hal.exceptions;

/**
 * An operation that this platform or firmware does not offer.
 */
public class HALUnsupportedOperationException extends HALException {

    public HALUnsupportedOperationException() {
        super();
    }

    public HALUnsupportedOperationException(final String message) {
        super(message);
    }
}
