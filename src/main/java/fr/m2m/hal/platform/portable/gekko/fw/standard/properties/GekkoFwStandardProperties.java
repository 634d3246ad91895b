/*
 * Fixes the frame version given to the generic Gen1 standard firmware properties at 13 and adds
 * nothing else.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.properties;

import fr.m2m.hal.platform.portable.generic.fw.generic.properties.GekkoGenericFwStandardPropertiesGen1;

public class GekkoFwStandardProperties extends GekkoGenericFwStandardPropertiesGen1{

	private static final int FRAME_VERSION = 13;
	
	public GekkoFwStandardProperties(){
		super(FRAME_VERSION);
	}
}
