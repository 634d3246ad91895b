/*
 * Builds an in-memory index of firmware slots read through an IFlashDescriptorService and answers
 * lookups by version and timestamp. load opens a session, walks every slot of each supported
 * group, stores a SlotInfo under a 64-bit key, and then closes the session. getSlot rebuilds the
 * same key and checks the category carried in the version.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class FlashDescriptor implements IFirmwareAvailableInfo {

    private boolean                                 useEmulation;
    /**
     * The group is not part of the key, so equal version and timestamp in two groups keep only the
     * slot put last.
     */
    private final Map<Long, SlotInfo> slotInfos = new HashMap<>();

    public FlashDescriptor() {
        useEmulation = false;
    }

    public boolean useEmulation() {
        return useEmulation;
    }

    public void clear() {
        slotInfos.clear();
    }

    /**
     * fwGroup takes no part in the lookup.
     */
    @Override
    public ISlotInfo getSlot(final IDataProvider.FwGroup fwGroup, final int category, final int version, final int timestamp) {
        // slots are keyed by version (high word) combined with timestamp
        final long key = (((long) version) << 32) | (timestamp & 0xFFFFFFFFL);
        final SlotInfo r = slotInfos.get(key);
        if (r == null) {
            throw new HALInternalException("FW category=" + category + " version=" + version + " timestamp=" + String.format("0x%08X", timestamp) + " not found !");
        }
        if (category != r.getCategory()) {
            throw new HALInternalException("Fw category mismatch; expected <" + category + ">, Fw version tagged with category <" + r.getCategory() + ">!");
        }
        return r;
    }

    /**
     * The map is cleared before openSession, so a failed open leaves the descriptor empty.
     * closeSession runs only if the loop finishes without throwing.
     */
    public void load(final IFlashDescriptorService flashDescriptorService) {
        useEmulation = flashDescriptorService.useEmulation();
        clear();
        flashDescriptorService.openSession();
        final IDataProvider.FwGroup[] fwGroupSupported = flashDescriptorService.getFwGroupSupported();
        for (final IDataProvider.FwGroup fwGroup : fwGroupSupported) {
            for (int fwIdx = 0; fwIdx < flashDescriptorService.getSlotCountMax(fwGroup); ++fwIdx) {
                final int version = flashDescriptorService.getFlashVersion(fwGroup, fwIdx);
                final int timestamp = flashDescriptorService.getFlashTimestamp(fwGroup, fwIdx);
                // The mask stops sign extension. Timestamp 0x80000000 is negative, and unmasked it
                // would set the upper 32 bits and erase the version; masked, version 0x0102 gives
                // key 0x0000010280000000.
                final long key = (((long) version) << 32) | (timestamp & 0xFFFFFFFFL);
                // The key is -1 only when both version and timestamp read as -1, with all bits
                // set.
                if (key != -1) {
                    slotInfos.put(key, new SlotInfo(fwGroup, fwIdx, version, timestamp));
                }
            }
        }
        flashDescriptorService.closeSession();

    }
}
