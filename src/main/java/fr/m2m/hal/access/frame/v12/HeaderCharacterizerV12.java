/*
 * Reads the fixed-offset fields of a V12 header into a new instance after checking the marker and
 * the version, and serves the coder block layout from constants. Offsets count from the buffer's
 * position. The reads use absolute indices and leave that position unchanged. Every slot and
 * footer getter, and getFlags, throws through undefined().
 */
package fr.m2m.hal.access.frame.v12;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

/**
 * The V12 header as far as the code fixes it. ContextSettings copies a V12 header verbatim over a
 * V13 one and then patches every slot field, the size, the type and the version, so the marker, the
 * frame size, type and version, the settings ids, the frame id (0x10) and the six coders
 * (0x14-0x2B) sit at their V13 offsets. Those 0x2C bytes are the header as read here. Where the
 * slots and the footer are, the code does not say: their members throw
 * UnsupportedOperationException.
 */
public class HeaderCharacterizerV12 extends ACharacterizer implements IHeaderCharacteristics {

    private static final int VERSION = 12;
    /**
     * 0x2C = 0x14 + 6 coders x 4 bytes (0x18), so the header ends where the coder block ends.
     */
    private static final int HEADER_SIZE = 0x2C;
    private static final int FRAME_ID_ADDRESS = 0x10;
    private static final int CODER_COUNT = 6;

    private int frameSize;
    private int frameType;
    private int settingsMajorId;
    private int settingsMinorId;
    private int frameId;
    private int coderDataAddress;

    private HeaderCharacterizerV12() {
    }

    /**
     * A wrong marker or version throws IllegalStateException with no message, and no partial
     * header is returned. Short fields are read signed, so a raw 0x8000 comes back as -32768.
     */
    public static IHeaderCharacteristics characterizeHeader(final ByteBuffer buffer) {
        final HeaderCharacterizerV12 header = new HeaderCharacterizerV12();
        final int base = buffer.position();
        if (buffer.getInt(base) != 0xFFCEACEA || buffer.getShort(base + 10) != VERSION) {
            throw new IllegalStateException();
        }
        header.frameSize = buffer.getInt(base + 4);
        header.frameType = buffer.getShort(base + 8);
        header.settingsMajorId = buffer.getShort(base + 12);
        header.settingsMinorId = buffer.getShort(base + 14);
        header.frameId = buffer.getInt(base + FRAME_ID_ADDRESS);
        // Unlike the other fields, this is an absolute buffer index, base + 0x14, and not an
        // offset from the header start: with base 64 it is 84.
        header.coderDataAddress = base + FRAME_ID_ADDRESS + INT_SIZE;
        return header;
    }

    public static int getHeaderSize() {
        return HEADER_SIZE;
    }

    public static int getFrameIdAddress() {
        return FRAME_ID_ADDRESS;
    }

    /**
     * Returns the exception instead of throwing it, so each caller can write throw undefined() and
     * still compile as a method with a return value.
     */
    private static UnsupportedOperationException undefined() {
        return new UnsupportedOperationException("Frame version 12: the code does not define this header field");
    }

    @Override
    public int getFrameVersion() {
        // A constant, because characterizeHeader refuses any other version.
        return VERSION;
    }

    @Override
    public int getFrameId() {
        return this.frameId;
    }

    @Override
    public int getFrameType() {
        return this.frameType;
    }

    @Override
    public int getSettingsMajorId() {
        return this.settingsMajorId;
    }

    @Override
    public int getSettingsMinorId() {
        return this.settingsMinorId;
    }

    @Override
    public int getFrameSize() {
        return this.frameSize;
    }

    @Override
    public int getHearderSize() {
        return HEADER_SIZE;
    }

    @Override
    public int getCoderCount() {
        return CODER_COUNT;
    }

    @Override
    public int getCoderDataAddress() {
        return this.coderDataAddress;
    }

    @Override
    public int getCoderDataSize() {
        // 6 x 4 = 24 bytes.
        return CODER_COUNT * INT_SIZE;
    }

    @Override
    public int extractCoderValue(final ByteBuffer buffer, final int coderIndex) {
        // Reads from index 0 of the given buffer, not from its position, so the buffer must hold
        // the coder block at index 0. For example, coder 2 is read at byte 8.
        return buffer.getInt(coderIndex * INT_SIZE);
    }

    @Override
    public float extractTimerValue(final ByteBuffer buffer) {
        // The timer is coder 3, at byte 12, divided by 1000: a raw 2500 gives 2.5.
        return buffer.getInt(3 * INT_SIZE) / 1000f;
    }

    @Override
    public int getDataSlotAddress() {
        throw undefined();
    }

    @Override
    public int getDataSlotSize() {
        throw undefined();
    }

    @Override
    public int getMaxSlotAddress() {
        throw undefined();
    }

    @Override
    public int getMaxSlotSize() {
        throw undefined();
    }

    @Override
    public int getFmcDataSlotAddress() {
        throw undefined();
    }

    @Override
    public int getFmcDataSlotSize() {
        throw undefined();
    }

    @Override
    public int getSwSlotAddress() {
        throw undefined();
    }

    @Override
    public int getSwSlotSize() {
        throw undefined();
    }

    @Override
    public int getFwAutoTestAddress() {
        throw undefined();
    }

    @Override
    public int getFwAutoTestSize() {
        throw undefined();
    }

    @Override
    public int getFooterAddress() {
        throw undefined();
    }

    @Override
    public int getFooterSize() {
        throw undefined();
    }

    @Override
    public int getFlags() {
        throw undefined();
    }
}
