/*
 * Adds no state or behaviour to the generic base. Its constructor keeps the signature of the
 * standard firmware and passes only the platform tools up to the base.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.AGekkoGenericFwGenericTools;

/**
 * Firmware tools of the standard (conventional and phased array) firmwares.
 */
public abstract class AGekkoGenericFwStandardTools extends AGekkoGenericFwGenericTools
{

	public AGekkoGenericFwStandardTools(final IGekkoGenericFwStandardProperties fwProperties, final IPlatformTools tools)
	{
		super(tools);
	}
}
