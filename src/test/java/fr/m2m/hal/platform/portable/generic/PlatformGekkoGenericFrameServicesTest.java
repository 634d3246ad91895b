/*
 * Exercises PlatformGekkoGenericFrameServices on entries of raw version 13 frames. It covers
 * opening an entry and reading every frame, merging entries, and keeping a chosen subset of
 * frames. Frames are read with read(), which sizes the buffer from the frame info, and fields are
 * then reached through views positioned on the addresses the frame info returns.
 */
package fr.m2m.hal.platform.portable.generic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.access.FileDataEntry;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.V13Frames;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformGekkoGenericFrameServicesTest {

    private final IPlatformFrameServices services = new PlatformGekkoGenericFrameServices();

    @TempDir
    Path dir;

    /**
     * One raw frame without saturation is written per id, in the order given.
     */
    private FileDataEntry entry(final String name, final int... frameIds) throws Exception {
        final Path file = dir.resolve(name);
        V13Frames.write(file, Arrays.stream(frameIds).mapToObj(id -> V13Frames.raw(id, false)).toArray(byte[][]::new));
        return new FileDataEntry(file);
    }

    /**
     * Collects the ids in the order the access lists them, so the tests also check that order.
     */
    private static List<Integer> frameIds(final IFrameAccess access) {
        final List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < access.getAvailableFrameCount(); i++) {
            ids.add(access.getAvailableFrameId(i));
        }
        return ids;
    }

    private static ByteBuffer read(final IFrameAccess access, final int frameId) throws Exception {
        // The buffer comes from the access itself and is sized from the frame info, so its size
        // and order are the ones readFrame works with.
        final ByteBuffer frame = access.allocateBuffer((int) access.getFrameInfo().getFrameSize(frameId));
        access.readFrame(frameId, frame);
        return frame;
    }

    @Test
    void openAndReadEveryFrame() throws Exception {
        try (IFrameAccess access = services.openDataEntry(entry("data.bin", 5, 6, 7), null)) {
            assertEquals(13, access.getFrameVersion());
            assertEquals(List.of(5, 6, 7), frameIds(access));
            assertFalse(access.isFrameAvailable(8));
            final IFrameInfo info = access.getFrameInfo();
            final IFrameExtractor extractor = access.createFrameExtractor();
            assertEquals(Set.of(0, 1), info.getSalvoIds());
            // Gate 1 of salvo 0 is a peak gate and gate 2 only a signal gate; the frames carry no
            // peak echo data.
            assertTrue(info.hasPeakData(0, 1));
            assertFalse(info.hasPeakData(0, 2));
            assertFalse(info.hasPeakEchoData(0, 1));
            for (final int frameId : frameIds(access)) {
                final ByteBuffer frame = read(access, frameId);
                // Every frame read must match byte for byte what V13Frames produces for its id.
                assertArrayEquals(V13Frames.raw(frameId, false), toArray(frame));
                // Peak addresses are looked up per frame id, salvo 0, gate 1 and shot 0, then read
                // through a view positioned on them.
                final IFrameExtractor.IPeakData peak = extractor.extractPeakData(view(frame, info.getPeakDataAddress(frameId, 0, 1, 0)), 0, 1, 0);
                assertTrue(peak.isValid());
                assertEquals(V13Frames.PEAK_INDEX, peak.getSampleIndex());
                assertEquals(V13Frames.PEAK_VALUE, peak.getValue());
                // Shot 1 carries the 65535 peak index, so its peak is not valid.
                assertFalse(extractor.extractPeakData(view(frame, info.getPeakDataAddress(frameId, 0, 1, 1)), 0, 1, 1).isValid());
                // Pixel 0 sits 2 bytes into the image data, after the pixel type short.
                assertEquals(V13Frames.PIXELS[0], view(frame, info.getImageDataAddress(frameId, 1, 0)).getShort(2));
            }
        }
    }

    @Test
    void mergeRewritesTheFrameIds() throws Exception {
        final FileDataEntry first = entry("a.bin", 0, 1, 2);
        final FileDataEntry second = entry("b.bin", 0, 1);
        // The target entry already holds a frame 9, which the merge must replace rather than
        // append to.
        final FileDataEntry merged = entry("merged.bin", 9);
        final IHAL.IMergeResult result = services.mergeDataEntries(merged, List.of(() -> first, () -> second), null);

        assertEquals(0, result.getFirstFrameId(first));
        assertEquals(2, result.getLastFrameId(first));
        // The second entry's frames 0 and 1 are renumbered 3 and 4, right after the first entry's
        // 0 to 2.
        assertEquals(3, result.getFirstFrameId(second));
        assertEquals(4, result.getLastFrameId(second));
        try (IFrameAccess access = services.openDataEntry(merged, null)) {
            assertEquals(List.of(0, 1, 2, 3, 4), frameIds(access));
            // Offset 16 is the frame id field, so the rewritten id is also stored inside the frame
            // bytes.
            assertEquals(4, read(access, 4).getInt(16));
        }
    }

    @Test
    void keepOnlyTheChosenFrames() throws Exception {
        final FileDataEntry data = entry("data.bin", 0, 1, 2);
        // The chosen frames are kept in the same entry, which is rewritten in place.
        assertTrue(services.generateNewDataEntries(data, Set.of(0, 2), null));
        try (IFrameAccess access = services.openDataEntry(data, null)) {
            assertEquals(List.of(0, 2), frameIds(access));
            // A kept frame keeps its original id and bytes; nothing is renumbered.
            assertArrayEquals(V13Frames.raw(2, false), toArray(read(access, 2)));
        }
    }

    private static ByteBuffer view(final ByteBuffer frame, final long address) {
        // duplicate() leaves the frame buffer's position alone, and order() is set again because
        // slice() resets it to big endian.
        final ByteBuffer view = frame.duplicate();
        view.position((int) address);
        return view.slice().order(frame.order());
    }

    private static byte[] toArray(final ByteBuffer frame) {
        final byte[] bytes = new byte[frame.remaining()];
        // Reads through a duplicate so the frame's position is not moved.
        frame.duplicate().get(bytes);
        return bytes;
    }
}
