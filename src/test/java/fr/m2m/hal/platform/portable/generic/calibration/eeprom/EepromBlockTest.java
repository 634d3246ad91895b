/*
 * Writes short tables through the raw and ASCII EEPROM block classes over a GekkoDataProvider. It
 * then reads the 1024-byte block back with readSystemInfo to check its byte layout, and checks
 * that read() returns false for a damaged, too short or erased block. Both blocks are cleared
 * after every test, so each test starts from an erased EEPROM.
 */
package fr.m2m.hal.platform.portable.generic.calibration.eeprom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import fr.m2m.hal.platform.portable.gekko.controller.GekkoDataProvider;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider.SystemInfoId;

/** The two block formats in the device stand-in's EEPROM (1024 bytes per block). */
class EepromBlockTest {
    private final IDataProvider dp = new GekkoDataProvider("registry");
    /**
     * The two formats use different system info ids, so their writes never land in each other's
     * block.
     */
    private final EepromBlockShortRaw raw = new EepromBlockShortRaw(dp, SystemInfoId.CalibrationGainPA);
    private final EepromBlockShortASCII ascii = new EepromBlockShortASCII(dp, SystemInfoId.CalibrationGainConv1);

    @AfterEach
    void erase() {
        raw.clear();
        ascii.clear();
    }

    private ByteBuffer block(final SystemInfoId id) {
        // Direct and in native byte order, so the shorts and the CRC int below read back in the
        // order the block was written in.
        final ByteBuffer b = ByteBuffer.allocateDirect(1024).order(ByteOrder.nativeOrder());
        assertTrue(dp.readSystemInfo(id, b));
        return b;
    }

    @Test
    void rawBlockHoldsShortsThenTheirCrcThenEmptyWords() {
        assertTrue(raw.write(new short[] { 1, 2, 300 }));

        final ByteBuffer b = block(SystemInfoId.CalibrationGainPA);
        // The three shorts fill bytes 0 to 5, so 300 sits at offset 4.
        assertEquals(300, b.getShort(4));
        final CRC32 crc = new CRC32();
        // The CRC32 covers those 6 bytes and is stored as an int at offset 6; the cast keeps the
        // low 32 bits of getValue for the comparison.
        crc.update(b.duplicate().limit(6));
        assertEquals((int) crc.getValue(), b.getInt(6));
        // From byte 10 on, the block is filled with 0xFFFF words.
        assertEquals((short) 0xFFFF, b.getShort(10));
        assertTrue(raw.read());
        assertArrayEquals(new short[] { 1, 2, 300 }, raw.getData());

        // one changed byte breaks the CRC: not calibrated
        b.put(0, (byte) 7);
        assertTrue(dp.writeSystemInfo(SystemInfoId.CalibrationGainPA, b));
        assertFalse(raw.read());
        // a single word and a CRC are too short to be a table
        assertTrue(raw.write(new short[0]));
        assertFalse(raw.read());
    }

    @Test
    void asciiBlockHoldsOneDecimalShortPerLine() {
        assertTrue(ascii.write(new short[] { 12, -3 }));

        final byte[] text = new byte[6];
        block(SystemInfoId.CalibrationGainConv1).get(text);
        // Two lines of ASCII take exactly 6 bytes, with nothing between them.
        assertEquals("12\n-3\n", new String(text, StandardCharsets.US_ASCII));
        assertTrue(ascii.read());
        assertArrayEquals(new short[] { 12, -3 }, ascii.getData());

        // erased: not calibrated
        assertTrue(ascii.clear());
        assertFalse(ascii.read());
    }
}
