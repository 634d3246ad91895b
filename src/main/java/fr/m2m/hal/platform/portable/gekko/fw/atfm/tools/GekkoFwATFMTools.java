/*
 * Gives the ATFM firmware the generic firmware tools of AGekkoGenericFwGenericTools, built over
 * the platform tools; it adds no behaviour of its own.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm.tools;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.AGekkoGenericFwGenericTools;

/**
 * Firmware tools of the ATFM firmware.
 */
public class GekkoFwATFMTools extends AGekkoGenericFwGenericTools {

    public GekkoFwATFMTools(final IGenericFwATFMProperties fwProperties, final IPlatformTools tools) {
        super(tools);
    }
}
