/*
 * Fixes the scanned firmware groups to Applicative alone, so FlashDescriptor.load reads slots only
 * from that group.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public class FlashDescriptorServiceGen1 extends FlashDescriptorService implements IFlashDescriptorService {

    public FlashDescriptorServiceGen1(final IDataProvider dataProvider) {
        super(dataProvider, new IDataProvider.FwGroup[]{ IDataProvider.FwGroup.Applicative });
    }
}
