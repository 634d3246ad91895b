/*
 * Extends RuntimeException, so every HAL exception passes through methods without a throws clause,
 * and catching HALException catches all of its subclasses. The constructors only forward to
 * RuntimeException.
 */
package fr.m2m.hal.exceptions;

/**
 * Root of the HAL exceptions. Unchecked: the HAL throws them from methods that declare nothing.
 */
public class HALException extends RuntimeException {

    public HALException() {
        super();
    }

    public HALException(final String message) {
        super(message);
    }

    public HALException(final Throwable cause) {
        super(cause);
    }

    public HALException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * With enableSuppression false, addSuppressed records nothing. With writableStackTrace false,
     * no stack trace is filled, which makes the exception cheaper to build.
     */
    public HALException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
