/*
 * Generates standard-mode settings for this platform by wiring the version-13 acquisition
 * information generator and the 128-channel buffer writer into the generic standard generator; the
 * writer is built from the groups and settings CSV files. After the base configuration, it writes
 * the always-RX flag of the current settings into every timeslot. Mux constraint resets are
 * forwarded to the writer.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.settings;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;

public class SalamanderFwStandardSettingsGenerator
		extends GekkoGenericFwStandardSettingsGenerator<SalamanderFwStandardSettingsBufferWriter, IPlatformGenericPropertiesGen1>
{
	public SalamanderFwStandardSettingsGenerator(	IPlatformGenericPropertiesGen1 platformProperties,
													File platformPath,
													IGekkoGenericFwStandardProperties fwProperties,
													File groupsFile,
													File settingsFile,
													ISettingsAjuster settingsAdjuster,
													IPlatformTools platformTools,
													IDataProvider dataProvider,
													ICalibrationManager calibrationManager,
													IFIRComputer fir)
	{
		super(	platformProperties,
				fwProperties,
				settingsAdjuster,
				platformTools,
				dataProvider,
				new SalamanderFwStandardAcquisitionInformationGenerator(platformProperties,
																		platformPath,
																		fwProperties,
																		platformTools),
				new SalamanderFwStandardSettingsBufferWriter(	platformProperties,
																fwProperties,
																createBufferMapperSupport(	groupsFile,
																							settingsFile)),
				calibrationManager,
				fir);
	}

	@Override
	public void initializePulseVoltage(	IFullSettingsDataGeneric fullSettingsDataGeneric,
										ISettingsAjuster settingsAdjuster)
	{
		// Delegates to the shared helper with this generator's writer and the given adjuster.
		SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltage(	getSetter(),
																			fullSettingsDataGeneric,
																			settingsAdjuster);
	}

	@Override
	public void configure(IFullSettingsData data)
	{
		// The always-RX pass runs after the base configuration and reads the settings that are
		// current at that point.
		super.configure(data);

		postConfigure();
	}

	@Override
	public void resetMuxConstraint(int timeslotCount)
	{
		// Forwards to the writer, which reallocates its per-timeslot mux state.
		getSetter().resetMuxConstraint(timeslotCount);
	}

	private void postConfigure()
	{
		IFullSettingsDataGeneric fullSettingsDataGeneric = getCurrentSettings();
		// Every timeslot from 0 to totalTimeslotCount - 1 gets the same flag; with zero timeslots
		// nothing is written.
		int timeslotCount = SettingsGeneratorDataTools.totalTimeslotCount(fullSettingsDataGeneric);

		for (int timeslotIdx = 0; timeslotIdx < timeslotCount; ++timeslotIdx)
		{
			getSetter().set_dynamicParam_pg_rx_override(timeslotIdx,
														fullSettingsDataGeneric.isAlwaysRxModeEnabled());
		}
	}

}
