/*
 * Firmware TFM properties for this platform, which pass frame version 13 to the generic Gen1
 * properties parent.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.properties;

import fr.m2m.hal.platform.portable.generic.fw.generic.properties.GekkoGenericFwTFMPropertiesGen1;

public class SalamanderFwTFMProperties extends GekkoGenericFwTFMPropertiesGen1 {
	private static final int FRAME_VERSION = 13;

	public SalamanderFwTFMProperties() {
		super(FRAME_VERSION);
	}

}
