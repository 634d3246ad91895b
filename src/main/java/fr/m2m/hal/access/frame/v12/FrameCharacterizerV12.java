/*
 * Rejects every V12 frame: characterizeFrame throws UnsupportedOperationException for any buffer,
 * even though the V12 header itself can be read.
 */
package fr.m2m.hal.access.frame.v12;

import fr.m2m.hal.access.frame.IFrameCharacteristics;

import java.nio.ByteBuffer;

/**
 * Frame version 12 cannot be read: the code does not say where its slots and footer are
 * (HeaderCharacterizerV12), nor how its data slot and images are laid out.
 */
public class FrameCharacterizerV12 {

    /**
     * No instances: only the static method is used.
     */
    private FrameCharacterizerV12() {
    }

    public static IFrameCharacteristics characterizeFrame(final ByteBuffer frame) {
        throw new UnsupportedOperationException("Frame version 12 is not supported: its slot layout is not defined");
    }
}
