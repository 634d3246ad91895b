package fr.m2m.hal;

/**
 * Firmware-dependent properties needed to interpret frames, handed down to the frame info objects.
 */
public interface IGeneralPlatformProperties {

    /** Properties of the TFM firmware, as frame decoding sees them. */
    interface ITFMPlatformProperties {
    }

    /** Properties of the ATFM firmware, as frame decoding sees them. */
    interface IATFMPlatformProperties {
    }

    ITFMPlatformProperties getTFMPlatformProperties();

    IATFMPlatformProperties getAtfmPlatformProperties();
}
