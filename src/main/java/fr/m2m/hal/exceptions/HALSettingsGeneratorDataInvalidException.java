/*
 * Carries only a caller-written message. HALTooManyData extends it, so catching this type catches
 * both.
 */
package fr.m2m.hal.exceptions;

/**
 * Settings that the settings generator cannot turn into a firmware buffer.
 */
public class HALSettingsGeneratorDataInvalidException extends HALException {

    public HALSettingsGeneratorDataInvalidException(final String message) {
        super(message);
    }
}
