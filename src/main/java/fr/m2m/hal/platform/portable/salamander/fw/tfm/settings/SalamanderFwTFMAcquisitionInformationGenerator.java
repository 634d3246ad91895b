/*
 * Acquisition information generator that sets up the generic TFM generator with two frame-size
 * calculators built on the same platform tools: the V13 firmware frame size and the Gen1 software
 * frame size. All other behaviour comes from the parent, including the use of the platform
 * properties, the generator data directory and the firmware properties.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gen1.fw.tfm.settings.frame.Gen1SwTFMFrameSize;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.frame.GekkoGenericFwTFMFrameSizeV13;

import java.io.File;

public class SalamanderFwTFMAcquisitionInformationGenerator extends
		GekkoGenericFwTFMAcquisitionInformationGenerator {

	public SalamanderFwTFMAcquisitionInformationGenerator(
			final IPlatformProperties _platformProperties,
			final File _generatorData,
			final IHALFirmwareProperties _fwProperties,
			final IPlatformTools _platformTools) {
		super(_platformProperties, _generatorData, _fwProperties, _platformTools, new GekkoGenericFwTFMFrameSizeV13(
				_platformTools), new Gen1SwTFMFrameSize(_platformTools));
	}

}
