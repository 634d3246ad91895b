/*
 * Rejects every V11 header query: all three static methods throw UnsupportedOperationException,
 * including the header size and the frame id address.
 */
package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

/**
 * Frame version 11 cannot be read: the code does not define its header layout.
 */
public class HeaderCharacterizerV11 {

    /**
     * No instances: the class is reached only through its static methods.
     */
    private HeaderCharacterizerV11() {
    }

    public static IHeaderCharacteristics characterizeHeader(final ByteBuffer frame) {
        throw new UnsupportedOperationException("Frame version 11 is not supported: its header layout is not defined");
    }

    public static int getHeaderSize() {
        throw new UnsupportedOperationException("Frame version 11 is not supported: its header layout is not defined");
    }

    public static int getFrameIdAddress() {
        throw new UnsupportedOperationException("Frame version 11 is not supported: its header layout is not defined");
    }
}
