/*
 * Builds the acquisition-information generator used by the Mantis TFM settings generator,
 * supplying the generic parent with a V13 frame-size calculator and a Gen1 software frame-size
 * calculator.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gen1.fw.tfm.settings.frame.Gen1SwTFMFrameSize;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.frame.GekkoGenericFwTFMFrameSizeV13;

import java.io.File;

public class MantisFwTFMAcquisitionInformationGenerator extends GekkoGenericFwTFMAcquisitionInformationGenerator
{

	public MantisFwTFMAcquisitionInformationGenerator(final IPlatformProperties platformProperties,
		final File globalConfigFolder,
		final IHALFirmwareProperties fwProperties,
		final IPlatformTools tools)
	{
		// The caller's tools instance goes to the parent and to both frame-size calculators, so
		// all three read one shared platform-tools object.
		super(platformProperties, globalConfigFolder, fwProperties, tools, new GekkoGenericFwTFMFrameSizeV13(tools),
			new Gen1SwTFMFrameSize(tools));

	}

}
