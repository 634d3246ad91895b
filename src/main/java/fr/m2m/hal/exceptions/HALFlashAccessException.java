/*
 * Always carries the same fixed message, and no cause is chained.
 */
package fr.m2m.hal.exceptions;

/**
 * The device's flash (hardware calibration) could not be read.
 */
public class HALFlashAccessException extends HALException {

    public HALFlashAccessException() {
        super("Flash access failed");
    }
}
