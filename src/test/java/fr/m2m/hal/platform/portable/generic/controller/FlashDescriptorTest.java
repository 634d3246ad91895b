/*
 * Loads FlashDescriptorGen1 from an in-memory flash of two groups and checks how getSlot finds a
 * slot by group, version and timestamp, which lookups it rejects, and how SlotInfo decodes a
 * timestamp. The in-memory service throws if a version or timestamp is read outside openSession
 * and closeSession, so load has to do all its reads inside one session.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider.FwGroup;

class FlashDescriptorTest {

    /** Two groups of three slots; slot 2 of each is empty (-1/-1), and both groups hold 0x0201. */
    private static class Flash implements IFlashDescriptorService {
        /**
         * Rows are picked with FwGroup.getIndex() and columns are slot indexes; both groups hold
         * the key 0x0201/0x100.
         */
        private final int[][] versions = { { 0x0201, 0x0401, -1 }, { 0x0201, 0x0101, -1 } };
        private final int[][] timestamps = { { 0x100, 0x200, -1 }, { 0x100, 0x300, -1 } };
        private boolean open;

        public void openSession() { open = true; }
        public boolean useEmulation() { return false; }
        public FwGroup[] getFwGroupSupported() { return new FwGroup[] { FwGroup.Fallback, FwGroup.Applicative }; }
        public int getFlashVersion(final FwGroup g, final int i) { assertOpen(); return versions[g.getIndex()][i]; }
        public int getFlashTimestamp(final FwGroup g, final int i) { assertOpen(); return timestamps[g.getIndex()][i]; }
        /**
         * Three slots per group, the third always empty.
         */
        public int getSlotCountMax(final FwGroup g) { return 3; }
        public void closeSession() { open = false; }

        private void assertOpen() {
            if (!open) {
                throw new IllegalStateException("flash read outside a session");
            }
        }
    }

    @Test
    void scanKeysSlotsByVersionAndTimestampAndChecksTheCategory() {
        final FlashDescriptor flash = new FlashDescriptorGen1();
        flash.load(new Flash());

        // The key 0x0401/0x200 exists only in the Fallback group, at slot 1, and is still found
        // when Applicative is asked.
        final ISlotInfo tfm = flash.getSlot(FwGroup.Applicative, 4, 0x0401, 0x200);
        assertEquals(FwGroup.Fallback, tfm.getFwGroup());
        assertEquals(1, tfm.getFwSlotIdx());
        // A key seen in a later group replaces the earlier slot.
        assertEquals(FwGroup.Applicative, flash.getSlot(FwGroup.Applicative, 2, 0x0201, 0x100).getFwGroup());
        // In the lookups that succeed, the second argument equals the high byte of the version;
        // here 0x0101/0x300 exists but 2 does not match it, and the next line matches it but asks
        // for a timestamp that is absent.
        assertThrows(HALInternalException.class, () -> flash.getSlot(FwGroup.Applicative, 2, 0x0101, 0x300));
        assertThrows(HALInternalException.class, () -> flash.getSlot(FwGroup.Applicative, 1, 0x0101, 0x301));
        assertThrows(HALInternalException.class, () -> flash.getSlot(FwGroup.Applicative, 0, -1, -1));
    }

    @Test
    void slotsBuiltAtTheSameTimeFromTheSixteenthOfAMonthKeepTheirVersions() {
        // from day 16 on, the timestamp's top bit is set
        final int t = 16 << 27;
        final FlashDescriptor flash = new FlashDescriptorGen1();
        // Every non-empty slot gets the same timestamp t, so only the versions tell the slots
        // apart; empty slots keep -1.
        flash.load(new Flash() {
            @Override
            public int getFlashTimestamp(final FwGroup g, final int i) {
                return super.getFlashTimestamp(g, i) == -1 ? -1 : t;
            }
        });

        assertEquals(1, flash.getSlot(FwGroup.Applicative, 4, 0x0401, t).getFwSlotIdx());
    }

    @Test
    void slotTimestampDecodesItsBitFields() {
        // day 15, month 6, year 24, 13:45:30
        final int t = (15 << 27) | (6 << 23) | (24 << 17) | (13 << 12) | (45 << 6) | 30;
        assertEquals("15/06/2024-13:45:30", SlotInfo.decodeTimestamp(t));
    }
}
