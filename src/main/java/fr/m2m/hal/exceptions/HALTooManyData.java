/*
 * For example, (5000, 4096) gives "Frame size 5000 exceeds the maximum 4096".
 */
package fr.m2m.hal.exceptions;

/**
 * The settings give a frame larger than the firmware can send.
 */
public class HALTooManyData extends HALSettingsGeneratorDataInvalidException {

    public HALTooManyData(final int frameSize, final int frameSizeMax) {
        super("Frame size " + frameSize + " exceeds the maximum " + frameSizeMax);
    }
}
