/*
 * Binds the generic standard acquisition information generator to a V13 standard frame size
 * calculator. The constructor passes its four arguments through unchanged and adds only the frame
 * size object.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.settings;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardFrameSizeV13;

import java.io.File;

public class GekkoNormalFwStandardAcquisitionInformationGenerator extends GekkoGenericFwStandardAcquisitionInformationGenerator{

	public GekkoNormalFwStandardAcquisitionInformationGenerator(IPlatformProperties paramPlatformProperties,
											File paramFile, IHALFirmwareProperties paramIHALFirmwareProperties,
											IPlatformTools paramIPlatformTools) {
		// The frame size object is built from the same platform tools instance that the parent
		// receives, so both use one tools object.
		super(paramPlatformProperties, paramFile, paramIHALFirmwareProperties, paramIPlatformTools, new GekkoGenericFwStandardFrameSizeV13(paramIPlatformTools));
	}


}
