/*
 * Standard firmware tools of the Salamander platform. The class adds no state and overrides
 * nothing, so all behaviour comes from AGekkoGenericFwStandardTools.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.AGekkoGenericFwStandardTools;

/**
 * Only forwards its arguments; all behaviour comes from AGekkoGenericFwStandardTools.
 */
public class SalamanderFwStandardTools extends AGekkoGenericFwStandardTools {

    public SalamanderFwStandardTools(final IGekkoGenericFwStandardProperties fwProperties, final IPlatformTools tools) {
        super(fwProperties, tools);
    }
}
