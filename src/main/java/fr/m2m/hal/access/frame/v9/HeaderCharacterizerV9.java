/*
 * All three static methods throw the JDK UnsupportedOperationException whatever their input, and
 * the private constructor blocks instances. A caller catching HALException or
 * HALUnsupportedOperationException will not catch these.
 */
package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

/**
 * Frame version 9 cannot be read: the code does not define its header layout.
 */
public class HeaderCharacterizerV9 {

    private HeaderCharacterizerV9() {
    }

    public static IHeaderCharacteristics characterizeHeader(final ByteBuffer frame) {
        throw new UnsupportedOperationException("Frame version 9 is not supported: its header layout is not defined");
    }

    public static int getHeaderSize() {
        // Throws instead of returning a size such as 0, so code that steps over headers cannot go
        // on with a wrong offset for version 9.
        throw new UnsupportedOperationException("Frame version 9 is not supported: its header layout is not defined");
    }

    public static int getFrameIdAddress() {
        throw new UnsupportedOperationException("Frame version 9 is not supported: its header layout is not defined");
    }
}
