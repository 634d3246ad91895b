package fr.m2m.hal.fw.tools.autotest;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;

/**
 * Tools of a self-test firmware.
 */
public interface IFwAutoTestTools extends IHALFirmwareTools {
}
