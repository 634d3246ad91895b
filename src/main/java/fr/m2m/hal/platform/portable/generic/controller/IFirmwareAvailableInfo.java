/*
 * Lookup contract for a firmware slot by group, category, version and timestamp.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public interface IFirmwareAvailableInfo {

	ISlotInfo getSlot(final IDataProvider.FwGroup fwGroup, final int category, final int version, final int timestamp);
}
