/*
 * Base of the firmware tool classes. It stores the IPlatformTools given at construction and
 * returns it through getPlatformTools to subclasses and callers.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.tools;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.IPlatformTools;

/**
 * Base of the firmware tools of the Gekko generic firmwares; holds the platform tools.
 */
public abstract class AGekkoGenericFwGenericTools implements IHALFirmwareTools {

    /**
     * This field is set once in the constructor and is not checked for null.
     */
    private final IPlatformTools platformTools;

    public AGekkoGenericFwGenericTools(final IPlatformTools tools) {
        this.platformTools = tools;
    }

    public IPlatformTools getPlatformTools() {
        return platformTools;
    }
}
