/*
 * Rejects every V10 header query: all three static methods throw UnsupportedOperationException, so
 * not even the header size or the frame id address can be obtained.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

/**
 * Frame version 10 cannot be read: the code does not define its header layout.
 */
public class HeaderCharacterizerV10 {

	/**
	 * No instances: the class is reached only through its static methods.
	 */
	private HeaderCharacterizerV10() {
	}

	public static IHeaderCharacteristics characterizeHeader(final ByteBuffer frame) {
		throw new UnsupportedOperationException("Frame version 10 is not supported: its header layout is not defined");
	}

	public static int getHeaderSize() {
		throw new UnsupportedOperationException("Frame version 10 is not supported: its header layout is not defined");
	}

	public static int getFrameIdAddress() {
		throw new UnsupportedOperationException("Frame version 10 is not supported: its header layout is not defined");
	}
}
