/*
 * Acquisition information generator for Mantis: it reuses the Gekko generic generator unchanged
 * and only chooses the version-13 frame size calculator.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardFrameSizeV13;

import java.io.File;

public class MantisFwStandardAcquisitionInformationGenerator extends GekkoGenericFwStandardAcquisitionInformationGenerator {

    public MantisFwStandardAcquisitionInformationGenerator(IPlatformProperties platformProperties, File f,
            IHALFirmwareProperties firmwareProperties, IPlatformTools platformTools) {
        // The V13 frame size object is built from the same platformTools instance that the base
        // generator receives.
        super(platformProperties, f, firmwareProperties, platformTools, new GekkoGenericFwStandardFrameSizeV13(platformTools));
    }

}
