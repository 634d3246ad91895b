/*
 * Generates ATFM settings for this platform by plugging an ATFM buffer writer into the generic
 * ATFM generator; the writer is built from the groups and settings CSV files. Before each
 * configuration it sizes the writer's mux constraint state from the number of active emission
 * channels. Pulse voltage is set through the PA-only helper.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.settings;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.io.File;

public class SalamanderSettingsGeneratorATFM
		extends GekkoGenericFwATFMSettingsGenerator<SalamanderFwATFMSettingsBufferWriter>
{
	public SalamanderSettingsGeneratorATFM(	IPlatformProperties platformProperties,
											IGenericFwATFMProperties fwProperties,
											ISettingsAjuster settingsAdjuster,
											File groupsFile,
											File settingsFile,
											IPlatformTools platformTools,
											IDataProvider dataProvider)
	{
		super(	platformProperties,
				fwProperties,
				settingsAdjuster,
				platformTools,
				dataProvider,
				new SalamanderFwATFMSettingsBufferWriter(	platformProperties,
															fwProperties,
															createBufferMapperSupport(groupsFile,
																						settingsFile)));
	}

	@Override
	public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(	T setter,
																				IFullSettingsDataATFM data)
	{
		SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(setter, data);
	}

	@Override
	public void configure(IFullSettingsData data)
	{
		// The cast throws ClassCastException when the data is not ATFM settings data.
		IFullSettingsDataATFM fullSettingsDataATFM = (IFullSettingsDataATFM) data;

		int timeslotCount = fullSettingsDataATFM.getTransducerEmission()
												.getActiveChannels()
												.size();

		// This must come before super.configure: it allocates fresh, empty per-timeslot masks, one
		// per active emission channel, and set_dynamicParam_sum_active_ch indexes them by state of
		// operation.
		getSetter().resetMuxConstraint(timeslotCount);

		super.configure(fullSettingsDataATFM);
	}
}
