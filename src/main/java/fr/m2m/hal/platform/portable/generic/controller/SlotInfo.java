/*
 * Immutable record of one firmware slot. It holds the group and index, fields split out of the
 * version, and a formatted timestamp computed once in the constructor.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public class SlotInfo implements ISlotInfo {
    private final IDataProvider.FwGroup     group;
    private final int                       slot;

    private final int                       category;
    private final int                       build;
    private final int                       version;
    private final int                       timestamp;
    private final String                    timestampFormatted;

    /**
     * Splits the 32 bits into six masked fields: bits 27-31, 23-26, 17-22, 12-16, 6-11 and 0-5.
     * Masking keeps the arithmetic shift from leaking the sign. The third field prints after a
     * literal 2, so timestamp 0 gives 00/00/2000-00:00:00.
     */
    public static String decodeTimestamp(final int timestamp) {
        final int t = timestamp;
        return String.format("%02d/%02d/2%03d-%02d:%02d:%02d", (t >> 27) & 0x1F, (t >> 23) & 0xF, (t >> 17) & 0x3F, (t >> 12) & 0x1F, (t >> 6) & 0x3F, (t & 0x3F));
    }

    public SlotInfo(final IDataProvider.FwGroup group, final int slot, final int version, final int timestamp) {
        this.group = group;
        this.slot = slot;
        // Category is bits 8-15 and build is bits 0-7, so version 0x0305 yields category 3 and
        // build 5.
        this.category = (version >> 8) & 0xFF;
        this.build = version & 0xFF;
        this.version = version;
        this.timestamp = timestamp;
        this.timestampFormatted = decodeTimestamp(timestamp);
    }

    public IDataProvider.FwGroup getFwGroup() {
        return group;
    }

    public int                  getFwSlotIdx() {
        return slot;
    }

    public int getCategory() {
        return category;
    }

    public int getBuild() {
        return build;
    }

    public int getVersion() {
        return version;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String               getTimestampFormatted() {
        return timestampFormatted;
    }
}
