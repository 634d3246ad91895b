package fr.m2m.hal.platform.portable.lowlevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The device stand-in as reached through DataProviderAPINative: session, flash, stream, coders and
 * EEPROM.
 */
class DataProviderAPINativeTest {
    private static final int FRAME_SIZE = 96;

    private final DataProviderAPINative dp = DataProviderAPINative.getInstance();

    @Test
    void sessionOpensOnlyOnAFlashedSlotAndReportsTheFlashTable() {
        final int[] error = new int[1];
        final int[] retries = new int[1];
        assertFalse(dp.openSessionFromSlot(IDataProvider.FwGroup.Fallback.getIndex(), 0));
        assertFalse(dp.getLastOpenSessionInfo(error, retries));
        assertEquals(DataProviderAPINative.SESSION_FPGA_ERROR, error[0]);
        assertFalse(dp.isSessionOpened());

        assertTrue(dp.openSessionFromSlot(IDataProvider.FwGroup.AutoTest.getIndex(), 0));
        assertTrue(dp.getLastOpenSessionInfo(error, retries));
        assertEquals(DataProviderAPINative.SESSION_NOERROR, error[0]);
        assertTrue(dp.isSessionOpened());

        final List<String> slots = new ArrayList<>();
        for (final IDataProvider.FwGroup group : IDataProvider.FwGroup.values()) {
            for (int slot = 0; slot < dp.getFlashSlotCountMax(group.getIndex()); slot++) {
                final int version = dp.getFlashVersion(group.getIndex(), slot);
                final int timestamp = dp.getFlashTimestamp(group.getIndex(), slot);
                if (version != -1 || timestamp != -1) {
                    slots.add(String.format("%s/%d %04X %08X", group, slot, version, timestamp));
                }
            }
        }
        assertEquals(List.of("Applicative/0 0201 08B01000", "Applicative/1 0401 08B02000", "Applicative/2 0301 08B03000",
                "Applicative/3 0101 08B04000", "AutoTest/0 0001 08B05000"), slots);
        dp.closeSession();
        assertFalse(dp.isSessionOpened());
    }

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

    private int[] coders() {
        final ByteBuffer b = ByteBuffer.allocateDirect(20).order(ByteOrder.nativeOrder());
        assertTrue(dp.getCoderValues(b));
        final int[] values = new int[5];
        b.asIntBuffer().get(values);
        return values;
    }

    @Test
    void codersFollowTheirBitMasksAndTheTimeCoderCountsWhileStarted() throws InterruptedException {
        dp.startStopCoder(false);
        assertTrue(dp.resetCoder(DataProviderAPINative.FLAG_CODER_ALL));
        final ByteBuffer values = ByteBuffer.allocateDirect(20).order(ByteOrder.nativeOrder());
        values.asIntBuffer().put(new int[]{10, 20, 30, 40, 50});
        assertTrue(dp.setCoderValues(values, DataProviderAPINative.FLAG_CODER_1 | DataProviderAPINative.FLAG_CODER_3 | DataProviderAPINative.FLAG_CODER_EXT));
        assertArrayEquals(new int[]{10, 0, 30, 0, 50}, coders());
        assertTrue(dp.resetCoder(DataProviderAPINative.FLAG_CODER_3));
        assertTrue(dp.incrementCoderValue(1, 7));
        assertTrue(dp.decrementCoderValue(0, 3));
        assertArrayEquals(new int[]{7, 7, 0, 0, 50}, coders());

        assertTrue(dp.startStopCoder(true));
        Thread.sleep(30);
        assertTrue(dp.startStopCoder(false));
        final int time = coders()[3];
        assertTrue(time >= 30, "time coder " + time);
        Thread.sleep(20);
        assertEquals(time, coders()[3]);
        assertTrue(dp.resetCoder(DataProviderAPINative.FLAG_CODER_TIME));
        assertArrayEquals(new int[]{7, 7, 0, 0, 50}, coders());
    }

    @Test
    void eepromBlocksReadErasedUntilWrittenThenReadBack() {
        final boolean[] available = new boolean[1];
        final int[] size = new int[1];
        assertTrue(dp.isSystemInfoAvailable(DataProviderAPINative.SYSTEM_INFO_ID__EPROM_ER_INFO_0, available));
        assertFalse(available[0]);
        assertTrue(dp.isSystemInfoAvailable(DataProviderAPINative.SYSTEM_INFO_ID__CALIBRATION_GAIN_CONV_1, available));
        assertTrue(available[0]);
        assertTrue(dp.getSystemInfoSizeMax(DataProviderAPINative.SYSTEM_INFO_ID__CALIBRATION_GAIN_CONV_1, size));

        final ByteBuffer block = ByteBuffer.allocateDirect(size[0]);
        assertTrue(dp.readSystemInfo(DataProviderAPINative.SYSTEM_INFO_ID__CALIBRATION_GAIN_CONV_1, block));
        for (int i = 0; i < size[0]; i++) {
            assertEquals((byte) 0xFF, block.get(i));
            block.put(i, (byte) i);
        }
        assertTrue(dp.writeSystemInfo(DataProviderAPINative.SYSTEM_INFO_ID__CALIBRATION_GAIN_CONV_1, block));
        final ByteBuffer read = ByteBuffer.allocateDirect(size[0]);
        assertTrue(dp.readSystemInfo(DataProviderAPINative.SYSTEM_INFO_ID__CALIBRATION_GAIN_CONV_1, read));
        assertEquals(block.rewind(), read);
        assertTrue(dp.readSystemInfo(DataProviderAPINative.SYSTEM_INFO_ID__CALIBRATION_GAIN_PA, read));
        assertEquals((byte) 0xFF, read.get(0));
    }
}
