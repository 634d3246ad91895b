/*
 * Configures the generic TFM settings writer for a fixed PA_64 layout. Every write goes through
 * the superclass, and this class only chooses its constructor arguments.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsBufferWriter;

/**
 * TFM settings writer of Gekko: 64 PA channels, no reception multiplexer.
 */
public class GekkoNormalFwTFMSettingsBufferWriter extends GekkoGenericFwTFMSettingsBufferWriter {

	public GekkoNormalFwTFMSettingsBufferWriter(final IBufferMapperSupport mapperSupport,
												final IGekkoFwTFMProperties fwProperties,
												final IPlatformGenericPropertiesGen1 platformProperties) {
		// The PA type is fixed to PA_64 here, so callers cannot pick another layout, and the
		// platform properties must be the Gen1 kind.
		super(mapperSupport, fwProperties, Tools.EPAType.PA_64, platformProperties);
	}
}
