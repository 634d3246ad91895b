/*
 * Checks how FrameCharacterizer validates the start and end markers and picks a reader by the
 * version field. Version 12 is checked through its header only, on a version 13 frame whose
 * version short has been patched.
 */
package fr.m2m.hal.access.frame.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.access.V13Frames;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class FrameCharacterizerTest {

    private static ByteBuffer withVersion(final int version) {
        // Patches the version short at offset 10 of a raw frame with id 3.
        return V13Frames.wrap(V13Frames.raw(3, false)).putShort(10, (short) version);
    }

    @Test
    void startAndEndMarkersAreChecked() {
        final byte[] frame = V13Frames.raw(3, false);
        // Each bad buffer gets its own clone, so a corrupted start marker cannot hide a failure on
        // the end marker.
        final ByteBuffer badStart = V13Frames.wrap(frame.clone()).putInt(0, 0x12345678);
        assertThrows(IllegalStateException.class, () -> FrameCharacterizer.characterizeFrame(badStart));
        // The header-only path checks the start marker too.
        assertThrows(IllegalStateException.class, () -> FrameCharacterizer.characterizeHeader(badStart));

        final ByteBuffer badEnd = V13Frames.wrap(frame.clone());
        // The end marker is 4 bytes after the footer address stored at 0x4C.
        badEnd.putShort(badEnd.getInt(0x4C) + 4, (short) 0x1234);
        assertThrows(IllegalStateException.class, () -> FrameCharacterizer.characterizeFrame(badEnd));
    }

    @Test
    void versionDispatch() {
        assertEquals(13, FrameCharacterizer.characterizeFrame(withVersion(13)).getFrameVersion());
        // 84 bytes is where header() starts the slot.
        assertEquals(84, FrameCharacterizer.getHeaderSize(13));
        assertThrows(UnsupportedOperationException.class, () -> FrameCharacterizer.characterizeFrame(withVersion(14)));

        // Version 12: the header fields that keep their version 13 offsets.
        assertEquals(0x2C, FrameCharacterizer.getHeaderSize(12));
        assertEquals(16, FrameCharacterizer.positionFrameIdFromHeader(12));
        final IHeaderCharacteristics header = FrameCharacterizer.characterizeHeader(withVersion(12));
        assertEquals(3, header.getFrameId());
        assertEquals(3, header.getSettingsMajorId());
        // A version 12 header has no footer address, so asking for one fails instead of reading
        // bytes past the header.
        assertThrows(UnsupportedOperationException.class, header::getFooterAddress);
    }
}
