/*
 * Every call to characterizeFrame throws the JDK UnsupportedOperationException. The buffer is
 * never read, and the private constructor blocks instances, so version 6 frames always fail here.
 */
package fr.m2m.hal.access.frame.v6;

import fr.m2m.hal.access.frame.IFrameCharacteristics;

import java.nio.ByteBuffer;

/**
 * Frame version 6 cannot be read: the code does not define its layout.
 */
public class FrameCharacterizerV6 {

    private FrameCharacterizerV6() {
    }

    public static IFrameCharacteristics characterizeFrame(final ByteBuffer frame) {
        throw new UnsupportedOperationException("Frame version 6 is not supported: its frame layout is not defined");
    }
}
