/*
 * Carries only a caller-written message, with no cause chained.
 */
package fr.m2m.hal.exceptions;

/**
 * Settings that would drive the hardware beyond its safe limits.
 */
public class HALHwSecurityException extends HALException {

    public HALHwSecurityException(final String message) {
        super(message);
    }
}
