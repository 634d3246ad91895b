package fr.m2m.hal.platform.portable.mantis.fw.tfm.properties;

import fr.m2m.hal.platform.portable.generic.fw.generic.properties.GekkoGenericFwTFMPropertiesGen1;

/**
 * <b>OWN FILE</b><br>
 * The properties for the {@link MantisFwTFM} firmware.
 * 
 */
public class MantisFwTFMProperties extends GekkoGenericFwTFMPropertiesGen1
{
	/** Frame version. */
	private static final int FRAME_VERSION = 13;

	/**
	 * Create an instance of {@link MantisFwTFMProperties}
	 */
	public MantisFwTFMProperties()
	{
		// Frame version 13 matches the V13 frame size class used by
		// MantisFwTFMAcquisitionInformationGenerator.
		super(FRAME_VERSION);
	}
}
