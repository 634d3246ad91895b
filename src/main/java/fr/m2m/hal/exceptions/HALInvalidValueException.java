/*
 * The overloads build "Invalid value for name: value". For example, ("gain", 12.5) gives "Invalid
 * value for gain: 12.5".
 */
package fr.m2m.hal.exceptions;

/**
 * A value that the hardware or the settings do not accept.
 */
public class HALInvalidValueException extends HALException {

    public HALInvalidValueException(final String message) {
        super(message);
    }

    public HALInvalidValueException(final String name, final String value) {
        super("Invalid value for " + name + ": " + value);
    }

    /**
     * A whole number passed as a double prints with ".0", so 12 appears as "12.0".
     */
    public HALInvalidValueException(final String name, final double value) {
        super("Invalid value for " + name + ": " + value);
    }

    public HALInvalidValueException(final String name, final double value, final Throwable cause) {
        super("Invalid value for " + name + ": " + value, cause);
    }
}
