/*
 * Plain constants with no fields; each device type has an emulated twin, and AUTO stands for
 * detection.
 */
package fr.m2m.hal.platform;

/**
 * Type of portable device. AUTO asks the hardware identification; the _EMU values emulate a device.
 */
public enum EnumPlatform {
    AUTO,
    GEKKO,
    GEKKO_EMU,
    MANTIS,
    MANTIS_EMU,
    SALAMANDER,
    SALAMANDER_EMU,
    IGUANA,
    IGUANA_EMU
}
