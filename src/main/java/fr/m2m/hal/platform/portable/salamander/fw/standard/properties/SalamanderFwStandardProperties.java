/*
 * Standard-mode firmware properties for this platform, passing a fixed frame version of 13 to the
 * generation-1 generic properties base.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.properties;

import fr.m2m.hal.platform.portable.generic.fw.generic.properties.GekkoGenericFwStandardPropertiesGen1;

public class SalamanderFwStandardProperties extends GekkoGenericFwStandardPropertiesGen1
{
	private static final int FRAME_VERSION = 13;

	public SalamanderFwStandardProperties()
	{
		super(FRAME_VERSION);
	}
}
