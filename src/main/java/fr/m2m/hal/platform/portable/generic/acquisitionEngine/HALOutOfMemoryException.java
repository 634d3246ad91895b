/*
 * Defines a checked exception with a fixed message and no cause, thrown when a frame buffer cannot
 * be allocated.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

/**
 * No new native frame buffer may be allocated: free memory reached the platform's reserve. It
 * ends the extractor and processor threads. Checked, and outside the HALException family, which
 * the extractors catch apart.
 */
public class HALOutOfMemoryException extends Exception {

	public HALOutOfMemoryException() {
		super("Not enough free memory for a new frame buffer");
	}
}
