/*
 * Adapts an IDataProvider to IFlashDescriptorService for FlashDescriptor.load. openSession turns a
 * non-success session code into HALOpenSessionException, and the version, timestamp, slot-count
 * and close calls forward to the provider. Subclasses fix which firmware groups get scanned.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.exceptions.HALOpenSessionException;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public abstract class FlashDescriptorService implements IFlashDescriptorService {
    private final IDataProvider dataProvider;

    private final IDataProvider.FwGroup[] fwGroupSupported;

    public FlashDescriptorService(final IDataProvider dataProvider, final IDataProvider.FwGroup[] fwGroupSupported) {
        this.dataProvider       = dataProvider;
        this.fwGroupSupported   = fwGroupSupported;
    }

    public boolean useEmulation() {
        return dataProvider.useEmulation();
    }

    public void openSession() {
        // Any code other than DPC_Session_NoError throws, so callers never see the specific error
        // value.
        if (dataProvider.openSession() != IDataProvider.EDPCSessionError.DPC_Session_NoError) {
            throw new HALOpenSessionException();
        }
    }

    /**
     * Returns the constructor's array itself, not a copy, so a caller changing it alters later
     * scans.
     */
    public IDataProvider.FwGroup[] getFwGroupSupported() {
        return fwGroupSupported;
    }

    public int getFlashVersion(final IDataProvider.FwGroup fwGroup, final int fwIdx) {
        return dataProvider.getFlashVersion(fwGroup, fwIdx);
    }

    public int getFlashTimestamp(final IDataProvider.FwGroup fwGroup, final int fwIdx) {
        return dataProvider.getFlashTimestamp(fwGroup, fwIdx);
    }

    public int getSlotCountMax(final IDataProvider.FwGroup fwGroup) {
        return dataProvider.getSlotCountMax(fwGroup);
    }

    public void closeSession() {
        dataProvider.closeSession();
    }

}
