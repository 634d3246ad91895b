/*
 * Declares how full settings data becomes acquisition information, and gives access to the
 * firmware and software frame-size strategies.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

public interface IAcquisitionInformationGenerator
{
	IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData data); 
	IFrameSize getFrameSizeFw();
	IFrameSize getFrameSizeSw();

}
