/*
 * Rejects every V11 gate: characterizeGate throws UnsupportedOperationException for any buffer.
 */
package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;

import java.nio.ByteBuffer;

/**
 * The gates of frame version 11 cannot be read: the code does not define their layout.
 */
public class GateCharacterizerV11 {

    /**
     * No instances: only the static method is used.
     */
    private GateCharacterizerV11() {
    }

    public static IGateCharacteristics characterizeGate(final ByteBuffer gate) {
        throw new UnsupportedOperationException("Frame version 11 is not supported: its gate layout is not defined");
    }
}
