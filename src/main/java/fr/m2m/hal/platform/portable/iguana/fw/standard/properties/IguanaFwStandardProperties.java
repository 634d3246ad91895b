/*
 * Supplies Iguana standard firmware properties: the constructor only passes a fixed frame version
 * of 13 to the Gen2 generic standard properties base class.
 */
package fr.m2m.hal.platform.portable.iguana.fw.standard.properties;

import fr.m2m.hal.platform.portable.generic.fw.generic.properties.GekkoGenericFwStandardPropertiesGen2;

/**
 * Firmware properties for Iguana Platform.
 * 
 */
public class IguanaFwStandardProperties extends GekkoGenericFwStandardPropertiesGen2 {

	private final static int FRAME_VERSION = 13;
	
	/**
	 * Constructor
	 */
	public IguanaFwStandardProperties() {
		super(FRAME_VERSION);
	}

}
