/*
 * Concrete ATFM tools. They derive straight from the generic base, not from the standard one, and
 * pass only the platform tools to it.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.tools;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.AGekkoGenericFwGenericTools;

/**
 * Firmware tools of the ATFM firmware.
 */
public class SalamanderFwATFMTools extends AGekkoGenericFwGenericTools {

    public SalamanderFwATFMTools(final IGenericFwATFMProperties fwProperties, final IPlatformTools tools) {
        super(tools);
    }
}
