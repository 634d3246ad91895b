/*
 * Locates a firmware slot by its group and slot index.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public interface ISlotInfo {
    IDataProvider.FwGroup getFwGroup();
    int getFwSlotIdx();
}
