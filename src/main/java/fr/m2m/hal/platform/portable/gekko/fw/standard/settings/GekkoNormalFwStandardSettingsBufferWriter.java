/*
 * Specialises the generic standard settings buffer writer with a fixed PA type of PA_64. All three
 * constructor arguments pass through unchanged, so the writing itself is done by the parent.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.settings;

import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;

public class GekkoNormalFwStandardSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter {

	public GekkoNormalFwStandardSettingsBufferWriter(IPlatformProperties paramPlatformProperties,
			IGekkoGenericFwGenericProperties paramIGekkoGenericFwGenericProperties,
			IBufferMapperSupport paramIBufferMapperSupport) {
		// The PA type is set here rather than by the caller, so every writer of this class uses
		// PA_64.
		super(paramPlatformProperties, paramIGekkoGenericFwGenericProperties, paramIBufferMapperSupport, Tools.EPAType.PA_64);
	}


}
