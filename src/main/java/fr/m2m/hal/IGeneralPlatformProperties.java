/*
 * Passed to the frame services when reading recorded frames; the shown caller passes null for a
 * STANDARD recording.
 */
package fr.m2m.hal;

/**
 * The firmware properties of a platform that reading its frames may need.
 */
public interface IGeneralPlatformProperties {

	/** Properties of the TFM firmware. */
	interface ITFMPlatformProperties {
	}

	/** Properties of the ATFM firmware. */
	interface IATFMPlatformProperties {
	}

	ITFMPlatformProperties getTFMPlatformProperties();

	IATFMPlatformProperties getAtfmPlatformProperties();
}
