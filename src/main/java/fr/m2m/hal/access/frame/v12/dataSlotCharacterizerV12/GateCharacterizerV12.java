/*
 * Rejects every V12 gate: characterizeGate throws UnsupportedOperationException for any buffer.
 */
package fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12;

import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;

import java.nio.ByteBuffer;

/**
 * The gates of frame version 12 cannot be read: the code does not define their layout.
 */
public class GateCharacterizerV12 {

    /**
     * No instances: only the static method is used.
     */
    private GateCharacterizerV12() {
    }

    public static IGateCharacteristics characterizeGate(final ByteBuffer gate) {
        throw new UnsupportedOperationException("Frame version 12 is not supported: its gate layout is not defined");
    }
}
