/*
 * The message names the file path, and the underlying failure is kept as cause.
 */
package fr.m2m.hal.exceptions;

/**
 * The settings could not be exported to a file.
 */
public class HALExportSettingsException extends HALException {

    public HALExportSettingsException(final String filePath, final Throwable cause) {
        super("Cannot export settings to " + filePath, cause);
    }
}
