/*
 * Lists the four storage types a settings.csv line can declare.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;

/**
 * Storage type of one mapped setting (5th column of settings.csv).
 */
public enum SettingType {
    Signed,
    Unsigned,
    Flags,
    Float;

    /**
     * Reads the type column of settings.csv: the constant name, in any case.
     */
    public static SettingType fromString(String csvType) {
        // The input is trimmed and compared without case, so " float " gives Float. Any other text
        // throws HALInternalException.
        for (SettingType type : values()) {
            if (type.name().equalsIgnoreCase(csvType.trim())) {
                return type;
            }
        }
        throw new HALInternalException("Unknown setting type \"" + csvType + "\"");
    }
}
