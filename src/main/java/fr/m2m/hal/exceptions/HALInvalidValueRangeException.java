/*
 * For example, ("gain", 90, 0, 80) gives "Invalid value for gain: 90.0 is out of range [0.0,
 * 80.0]", because all three numbers print as doubles.
 */
package fr.m2m.hal.exceptions;

/**
 * A value outside the range [min, max] that the hardware accepts.
 */
public class HALInvalidValueRangeException extends HALException {

    public HALInvalidValueRangeException(final String name, final double value, final double min, final double max) {
        super("Invalid value for " + name + ": " + value + " is out of range [" + min + ", " + max + "]");
    }
}
