/*
 * Settings generator for this platform's TFM firmware, built on the generic multiplexed TFM
 * generator. The public constructor creates the firmware tools, and the private constructor then
 * builds the acquisition information generator and a buffer writer before handing everything to
 * the parent. Only the pulse-voltage initialisation is overridden; it is sent to the platform's
 * shared settings-generator tools.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.settings;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.tools.SalamanderFwTFMTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class SalamanderFwTFMSettingsGenerator
		extends
		GenericFwTFMWithMuxSettingsGenerator<GenericFwTFMWithMuxSettingsBufferWriter, IPlatformGenericPropertiesGen1> {

	/**
	 * Builds a new SalamanderFwTFMTools from the given properties and platform tools, so this
	 * generator does not share its tools instance with the caller.
	 */
	public SalamanderFwTFMSettingsGenerator(
			final IGekkoFwTFMProperties _properties,
			final File _generatorData,
			final File _groups,
			final File _newbuffers,
			final ISettingsAjuster _gainAjuster,
			final IPlatformTools _platformTools,
			final IDataProvider _dataProvider,
			final IPlatformGenericPropertiesGen1 _platformProperties,
			final ICalibrationManager _calibrationManager,
			final IFIRComputer _firComputer) {
		this(_properties, _generatorData, _groups, _newbuffers, _gainAjuster, _platformTools, new SalamanderFwTFMTools(
				_properties, _platformTools), _dataProvider, _platformProperties, _calibrationManager, _firComputer);
	}

	/**
	 * The buffer writer is sized by the platform's maximum multiplexed reception channels and its
	 * maximum PA channels. Its mapper support comes from the groups file and the buffers file,
	 * passed in that order.
	 */
	private SalamanderFwTFMSettingsGenerator(
			final IGekkoFwTFMProperties _properties,
			final File _generatorData,
			final File _groups,
			final File _newbuffers,
			final ISettingsAjuster _gainAjuster,
			final IPlatformTools _platformTools,
			final IFwTFMTools _tools,
			final IDataProvider _dataProvider,
			final IPlatformGenericPropertiesGen1 _platformProperties,
			final ICalibrationManager _calibrationManager,
			final IFIRComputer _firComputer) {
		super(_platformProperties, _properties, _gainAjuster, _platformTools, _tools, _dataProvider,
				new SalamanderFwTFMAcquisitionInformationGenerator(_platformProperties,
						_generatorData,
						_properties,
						_platformTools),
				new GenericFwTFMWithMuxSettingsBufferWriter(
						SalamanderFwTFMSettingsGenerator.createBufferMapperSupport(_groups, _newbuffers),
						_properties,
						_platformProperties.getCountOfMUXPAChannelReceptionMax(),
						_platformProperties.getCountOfPAChannelMax(),
						_platformProperties),
				_calibrationManager,
				_firComputer);
	}

	/**
	 * Uses the parent's setter, so the pulse voltage is written through the same setter that the
	 * rest of the generation uses.
	 */
	@Override
	public void initializePulseVoltage(
			final IFullSettingsDataGeneric _data,
			final ISettingsAjuster _gainAjuster) {
		SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltage(getSetter(),
				_data,
				_gainAjuster);
	}

}
