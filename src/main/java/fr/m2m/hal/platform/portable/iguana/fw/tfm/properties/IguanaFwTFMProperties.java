/*
 * Holds the firmware TFM properties for frame version 13, which the constructor hands to the
 * superclass. loadProperties lets the superclass read its keys first and then reads the
 * double-bank sample count maximum that the getter returns.
 */
package fr.m2m.hal.platform.portable.iguana.fw.tfm.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.fw.properties.IIguanaFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.properties.GekkoGenericFwTFMPropertiesGen2;

public class IguanaFwTFMProperties extends GekkoGenericFwTFMPropertiesGen2
		implements IIguanaFwTFMProperties {

	public enum PropertyNames {
		TFMDoubleBankSampleCountMax,
	}
	
	private static final int FRAME_VERSION = 13;
	private int tfmDoubleBankSampleCountMax;

	public IguanaFwTFMProperties() {
		super(FRAME_VERSION);
	}
	
	@Override
	public void loadProperties(PropertiesHelper helper) {
		super.loadProperties(helper);
		// Until loadProperties has run, the field keeps Java's default of 0.
		this.tfmDoubleBankSampleCountMax = helper.getInt(PropertyNames.TFMDoubleBankSampleCountMax);
	}
	
	@Override
	public int getTFMDoubleBankSampleCountMax()
	{
		return this.tfmDoubleBankSampleCountMax;
	}

}
