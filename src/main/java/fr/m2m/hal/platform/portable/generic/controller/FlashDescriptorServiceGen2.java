/*
 * Scans every FwGroup constant in declaration order; that order decides which slot survives when
 * keys collide across groups.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public class FlashDescriptorServiceGen2 extends FlashDescriptorService implements IFlashDescriptorService {

    public FlashDescriptorServiceGen2(final IDataProvider dataProvider) {
        super(dataProvider, IDataProvider.FwGroup.values());
    }
}
