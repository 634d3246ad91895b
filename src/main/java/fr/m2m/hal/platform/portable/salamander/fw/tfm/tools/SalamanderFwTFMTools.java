/*
 * Concrete TFM tools with no code of their own. The firmware properties and the platform tools
 * both go unchanged to AGekkoGenericFwTFMTools, which supplies all behaviour.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.tools;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;

/**
 * TFM tools of a firmware whose image area is split into the two banks Za and Zb of
 * AGekkoGenericFwTFMTools.
 */
public class SalamanderFwTFMTools extends AGekkoGenericFwTFMTools {

    public SalamanderFwTFMTools(final IGekkoFwTFMProperties fwProperties, final IPlatformTools tools) {
        super(fwProperties, tools);
    }
}
