/*
 * Rejects every V12 software-slot image: characterizeImage throws UnsupportedOperationException
 * for any buffer.
 */
package fr.m2m.hal.access.frame.v12.swSlotCharacterizerV12;

import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;

import java.nio.ByteBuffer;

/**
 * The software-slot images of frame version 12 cannot be read: the code does not define their
 * layout.
 */
public class ImageCharacterizerV12 {

	/**
	 * No instances: only the static method is used.
	 */
	private ImageCharacterizerV12() {
	}

	public static IImageCharacteristics characterizeImage(final ByteBuffer image) {
		throw new UnsupportedOperationException("Frame version 12 is not supported: its image layout is not defined");
	}
}
