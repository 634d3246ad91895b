/*
 * Every call to characterizeFrame throws the JDK UnsupportedOperationException. The buffer is
 * never read, and the private constructor blocks instances, so version 7 frames always fail here.
 */
package fr.m2m.hal.access.frame.v7;

import fr.m2m.hal.access.frame.IFrameCharacteristics;

import java.nio.ByteBuffer;

/**
 * Frame version 7 cannot be read: the code does not define its layout.
 */
public class FrameCharacterizerV7 {

    private FrameCharacterizerV7() {
    }

    public static IFrameCharacteristics characterizeFrame(final ByteBuffer frame) {
        throw new UnsupportedOperationException("Frame version 7 is not supported: its frame layout is not defined");
    }
}
