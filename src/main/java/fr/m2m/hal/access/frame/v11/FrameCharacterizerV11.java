/*
 * Rejects every V11 frame: characterizeFrame throws UnsupportedOperationException for any buffer.
 */
package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.IFrameCharacteristics;

import java.nio.ByteBuffer;

/**
 * Frame version 11 cannot be read: the code does not define its layout.
 */
public class FrameCharacterizerV11 {

    /**
     * No instances: only the static method is used.
     */
    private FrameCharacterizerV11() {
    }

    public static IFrameCharacteristics characterizeFrame(final ByteBuffer frame) {
        throw new UnsupportedOperationException("Frame version 11 is not supported: its frame layout is not defined");
    }
}
