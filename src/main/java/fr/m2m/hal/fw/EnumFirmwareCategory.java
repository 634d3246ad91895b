/*
 * Five constants with no fields; code relying on name() or ordinal() changes if they are renamed
 * or reordered.
 */
package fr.m2m.hal.fw;

/**
 * Firmware family loaded into the device. The firmware folder of a category is "FW" + name().
 */
public enum EnumFirmwareCategory {
    STANDARD,
    TFM,
    TFM_HR,
    ATFM,
    AUTOTEST
}
