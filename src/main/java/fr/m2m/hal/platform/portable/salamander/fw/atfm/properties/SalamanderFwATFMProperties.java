/*
 * Firmware properties for the ATFM mode, built on the generic ATFM properties with the frame
 * version fixed at 13.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.properties;

import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GekkoGenericFwATFMProperties;

public class SalamanderFwATFMProperties extends GekkoGenericFwATFMProperties
{
	private static final int FRAME_VERSION = 13;

	public SalamanderFwATFMProperties()
	{
		super(FRAME_VERSION);
	}
}
