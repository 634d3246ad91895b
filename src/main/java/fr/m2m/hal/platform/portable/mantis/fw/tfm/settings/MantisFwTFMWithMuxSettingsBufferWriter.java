/*
 * Buffer writer for the Mantis TFM firmware that passes construction unchanged to the generic mux
 * writer and adds one setter for the conv_er_switch static parameter.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsBufferWriter;

/**
 * {@link IBufferWriter} for {@link MantisFwTFM} firmware.
 * 
 */
public class MantisFwTFMWithMuxSettingsBufferWriter extends GenericFwTFMWithMuxSettingsBufferWriter
{
	public MantisFwTFMWithMuxSettingsBufferWriter(final IBufferMapperSupport mapperSupport,
		final IGekkoFwTFMProperties fwProperties,
		final int countOfPAChannelReceptionMax,
		final int countOfPAChannelMax,
		final IPlatformProperties platformProperties)
	{
		super(mapperSupport, fwProperties, countOfPAChannelReceptionMax, countOfPAChannelMax, platformProperties);
	}

	/**
	 * Set static parameter conv_er_switch (the inverted value is written).
	 * 
	 * @param erSwitch switch value.
	 */
	public void set_staticParam_conv_er_switch(final boolean erSwitch)
	{
		// Stores the negation at index 0 of the mapped field: configure passes true when a
		// conventional salvo's emission and reception channel mappings differ, which writes false
		// here.
		getBufferMapperSupport().setBoolean("conv_er_switch", 0, !erSwitch);
	}

}
