/*
 * Acquisition information generator for standard mode. It reuses the generic generator and
 * supplies the version 13 frame size calculator, which matches the frame version 13 set in the
 * standard firmware properties.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.settings;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardFrameSizeV13;

import java.io.File;

public class SalamanderFwStandardAcquisitionInformationGenerator extends GekkoGenericFwStandardAcquisitionInformationGenerator
{
	public SalamanderFwStandardAcquisitionInformationGenerator(	IPlatformProperties platformProperties,
																File fwSourcePath,
																IHALFirmwareProperties fwProperties,
																IPlatformTools platformTools)
	{
		super(	platformProperties,
				fwSourcePath,
				fwProperties,
				platformTools,
				new GekkoGenericFwStandardFrameSizeV13(platformTools));
	}
}
