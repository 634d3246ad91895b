package fr.m2m.hal.platform.portable.lowlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

/**
 * The stream accounting between the ring buffer and the device, as reached through
 * DataProviderAPINative.
 */
class DataProviderAPINativeTest {
    private static final int FRAME_SIZE = 96;

    private final DataProviderAPINative dp = DataProviderAPINative.getInstance();

    /** The first words of the settings buffer: version, ids, frame size, then the block layout. */
    private static ByteBuffer settings(final int minorId) {
        final ByteBuffer b = ByteBuffer.allocateDirect(64).order(ByteOrder.LITTLE_ENDIAN);
        for (final int word : new int[]{13, 3, minorId, FRAME_SIZE, 84, 0, 84, 0, 84, 12, 0}) {
            b.putInt(word);
        }
        return b;
    }

    private int waitForBytes(final int bytes) throws InterruptedException {
        int available = 0;
        for (int i = 0; i < 400 && available < bytes; i++) {
            Thread.sleep(5);
            available = dp.updateStream(0);
        }
        return available;
    }

    @Test
    void streamWritesWholeFramesAtTheStrideWithoutOverwritingUnconsumedOnes() throws InterruptedException {
        final ByteBuffer ring = NativeMethods.BufferAllocate(3 * FRAME_SIZE, true).order(ByteOrder.LITTLE_ENDIAN);
        NativeMethods.fillBuffer(ring, (byte) 0xFF);
        assertTrue(dp.openSession());
        assertTrue(dp.updateSettings(settings(1), 0, 64, null, 0, 0));
        assertTrue(dp.beginStream(ring));
        assertTrue(dp.startAcquisition());
        try {
            assertEquals(3 * FRAME_SIZE, waitForBytes(3 * FRAME_SIZE));
            Thread.sleep(100);
            assertEquals(3 * FRAME_SIZE, dp.updateStream(0));
            assertEquals(-1, dp.checkStream());
            for (int k = 0; k < 3; k++) {
                final int f = k * FRAME_SIZE;
                assertEquals(0xFFCEACEA, ring.getInt(f));
                assertEquals(FRAME_SIZE, ring.getInt(f + 4));
                assertEquals(13, ring.getShort(f + 0x0A));
                assertEquals(3, ring.getShort(f + 0x0C));
                assertEquals(1, ring.getShort(f + 0x0E));
                assertEquals(k, ring.getInt(f + 0x10));
                assertEquals(84, ring.getInt(f + 0x4C));
                assertEquals((short) 0xCEAC, ring.getShort(f + 84 + 4));
                assertEquals(0, ring.getShort(f + FRAME_SIZE - 2));
            }

            assertTrue(dp.updateSettings(settings(2), 0, 64, null, 0, 0));
            assertEquals(2 * FRAME_SIZE, dp.updateStream(FRAME_SIZE));
            assertEquals(3 * FRAME_SIZE, waitForBytes(3 * FRAME_SIZE));
            assertTrue(ring.getInt(0x10) > 2);
            assertEquals(2, ring.getShort(0x0E));
            assertEquals(0, dp.updateStream(10 * FRAME_SIZE));
        } finally {
            dp.stopAcquisition();
            dp.endStream();
            dp.closeSession();
            NativeMethods.BufferRelease(ring);
        }
    }
}
