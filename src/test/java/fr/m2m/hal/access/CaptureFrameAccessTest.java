/*
 * Tests how CaptureFrameAccess opens a data entry of version 13 frames written back to back by
 * V13Frames. It covers which frames get counted, which malformed entries are rejected, and how
 * part of a frame is read. Each test builds its entry through entry(), which writes the frames to
 * one file in the temporary directory, then opens that entry with a null second argument.
 */
package fr.m2m.hal.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.exceptions.HALInvalidDataException;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaptureFrameAccessTest {

    @TempDir
    Path dir;

    /**
     * Every call writes to the same data.bin, and V13Frames.write truncates it, so an entry only
     * holds the frames passed in its latest call.
     */
    private FileDataEntry entry(final byte[]... frames) throws Exception {
        final Path file = dir.resolve("data.bin");
        V13Frames.write(file, frames);
        return new FileDataEntry(file);
    }

    @Test
    void aTrailingFragmentShorterThanAHeaderIsIgnored() throws Exception {
        final byte[] frame = V13Frames.raw(0, false);
        // The trailing 50 zero bytes are fewer than the 84 bytes of a version 13 header, so they
        // must not be counted as a third frame.
        try (CaptureFrameAccess access = new CaptureFrameAccess(entry(frame, V13Frames.raw(1, false), new byte[50]), null)) {
            assertEquals(2, access.getAvailableFrameCount());
            // Frame ids come from the headers, so 1 is the second frame; raw frames have the same
            // length whatever their id, 280 bytes without saturation.
            assertEquals(frame.length, access.getFrameInfo().getFrameSize(1));
        }
    }

    @Test
    void truncatedOrCorruptEntriesAreInvalidData() throws Exception {
        final byte[] frame = V13Frames.raw(0, false);
        // Cutting the last 8 bytes leaves a frame shorter than the size its header states at
        // offset 4.
        assertThrows(HALInvalidDataException.class, () -> new CaptureFrameAccess(entry(Arrays.copyOf(frame, frame.length - 8)), null));

        final byte[] badMarker = V13Frames.raw(1, false);
        // Zeroing byte 0 breaks the start marker of the second frame only; the first frame stays
        // valid, yet the whole entry is rejected.
        badMarker[0] = 0;
        assertThrows(HALInvalidDataException.class, () -> new CaptureFrameAccess(entry(frame, badMarker), null));

        // The first shot of the data slot gets an unknown shot type.
        final byte[] badShot = V13Frames.raw(0, false);
        // 84 header bytes, plus 22 slot-header bytes, plus 16 bytes of shot index, sample count
        // and three gain ints, reach offset 122, the short that raw() writes as 0 for a gate shot.
        V13Frames.wrap(badShot).putShort(84 + 22 + 16, (short) 9);
        final HALInvalidDataException e = assertThrows(HALInvalidDataException.class, () -> new CaptureFrameAccess(entry(badShot), null));
        // Unlike an unknown version, an unknown shot type comes out wrapped, with the
        // UnsupportedOperationException as its cause.
        assertInstanceOf(UnsupportedOperationException.class, e.getCause());
    }

    @Test
    void aFramePartIsReadUpToItsLength() throws Exception {
        final byte[] frame = V13Frames.raw(0, false);
        try (CaptureFrameAccess access = new CaptureFrameAccess(entry(frame, V13Frames.raw(1, false)), null)) {
            // The buffer is twice the frame length, so only the requested length, not the buffer's
            // capacity, can bound the read.
            final ByteBuffer buffer = ByteBuffer.allocate(2 * frame.length);
            access.readFramePart(0, frame.length - 10, 10, buffer);
            // ByteBuffer.equals compares only the remaining bytes, so this passes only if the
            // buffer is left holding exactly the last 10 bytes of frame 0.
            assertEquals(ByteBuffer.wrap(frame, frame.length - 10, 10), buffer);
        }
    }

    @Test
    void anEntryOfAnUnreadableVersionNamesIt() throws Exception {
        final byte[] frame = V13Frames.raw(0, false);
        // Offset 10 holds the frame version, the short that header() writes as 13.
        V13Frames.wrap(frame).putShort(10, (short) 8);
        // This failure is not wrapped in HALInvalidDataException; the message has to name the
        // version found.
        final String message = assertThrows(UnsupportedOperationException.class, () -> new CaptureFrameAccess(entry(frame), null)).getMessage();
        assertTrue(message.contains("version 8"), message);
    }
}
