package fr.m2m.hal.exceptions;

/**
 * A firmware session could not be opened on the device.
 */
public class HALOpenSessionException extends HALException {

    public HALOpenSessionException() {
        super("Cannot open a firmware session");
    }
}
