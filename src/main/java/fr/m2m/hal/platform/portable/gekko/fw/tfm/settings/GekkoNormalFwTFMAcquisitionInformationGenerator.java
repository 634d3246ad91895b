/*
 * Binds the generic TFM acquisition information generator to two frame size calculators: a V13
 * firmware TFM frame size and a Gen1 software TFM frame size. The four constructor arguments pass
 * through unchanged.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gen1.fw.tfm.settings.frame.Gen1SwTFMFrameSize;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.frame.GekkoGenericFwTFMFrameSizeV13;

import java.io.File;

public class GekkoNormalFwTFMAcquisitionInformationGenerator extends GekkoGenericFwTFMAcquisitionInformationGenerator{

	public GekkoNormalFwTFMAcquisitionInformationGenerator(IPlatformProperties paramPlatformProperties, 
			File paramFile, 
			IHALFirmwareProperties paramIHALFirmwareProperties, 
			IPlatformTools paramIPlatformTools) {
		// Both frame size objects are built from the same platform tools instance that the parent
		// receives, so all three read one tools object.
		super(paramPlatformProperties, 
				paramFile, 
				paramIHALFirmwareProperties, 
				paramIPlatformTools, 
				new GekkoGenericFwTFMFrameSizeV13(paramIPlatformTools),
				new Gen1SwTFMFrameSize(paramIPlatformTools));
	}


}
