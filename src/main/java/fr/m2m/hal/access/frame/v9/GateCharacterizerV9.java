/*
 * characterizeGate throws the JDK UnsupportedOperationException for any buffer, null included,
 * because the buffer is never read. The private constructor blocks instances, so this class can
 * only refuse gates.
 */
package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;

import java.nio.ByteBuffer;

/**
 * The gates of frame version 9 cannot be read: the code does not define their layout. Versions 5 to 9 share this class.
 */
public class GateCharacterizerV9 {

    private GateCharacterizerV9() {
    }

    public static IGateCharacteristics characterizeGate(final ByteBuffer gate) {
        throw new UnsupportedOperationException("Frame version 9 is not supported: its gate layout is not defined");
    }
}
