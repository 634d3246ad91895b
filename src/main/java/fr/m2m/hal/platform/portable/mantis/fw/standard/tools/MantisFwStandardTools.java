/*
 * Standard firmware tools of the Mantis platform. The class adds no state and overrides nothing,
 * so it behaves exactly like AGekkoGenericFwStandardTools, which passes the platform tools on to
 * the generic base.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.AGekkoGenericFwStandardTools;

/**
 * Only forwards its arguments; all behaviour comes from AGekkoGenericFwStandardTools.
 */
public class MantisFwStandardTools extends AGekkoGenericFwStandardTools {

    public MantisFwStandardTools(final IGekkoGenericFwStandardProperties fwProperties, final IPlatformTools tools) {
        super(fwProperties, tools);
    }
}
