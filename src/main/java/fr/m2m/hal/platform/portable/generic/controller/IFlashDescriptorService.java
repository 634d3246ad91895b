/*
 * Operations FlashDescriptor.load calls: openSession first, then the group, slot-count, version
 * and timestamp reads, and closeSession last.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public interface IFlashDescriptorService {
    void openSession();

    boolean useEmulation();

    IDataProvider.FwGroup[] getFwGroupSupported();

    int getFlashVersion(final IDataProvider.FwGroup fwGroup, final int fwIdx);

    int getFlashTimestamp(final IDataProvider.FwGroup fwGroup, final int fwIdx);

    int getSlotCountMax(final IDataProvider.FwGroup fwGroup);

    void closeSession();
}
