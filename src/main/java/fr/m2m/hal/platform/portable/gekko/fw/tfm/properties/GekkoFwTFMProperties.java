/*
 * Fixes the frame version given to the generic Gen1 TFM firmware properties at 13 and adds nothing
 * else.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.properties;

import fr.m2m.hal.platform.portable.generic.fw.generic.properties.GekkoGenericFwTFMPropertiesGen1;

public class GekkoFwTFMProperties extends GekkoGenericFwTFMPropertiesGen1{

	private static final int FRAME_VERSION = 13;
	
	public GekkoFwTFMProperties(){
		super(FRAME_VERSION);
	}
}
