/*
 * Builds the firmware TFM support for this platform by wiring properties, platform tools, firmware
 * tools and a settings generator into the generic firmware support parent. The two static
 * factories load firmware properties from the generator data directory and size the platform tools
 * from the platform's maximum channel counts. The two shorter constructors call these factories
 * and then delegate to the full constructor. The full constructor hands the same properties and
 * platform tools instances to both the firmware tools and the settings generator, so both work
 * from one configuration.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.properties.SalamanderFwTFMProperties;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.settings.SalamanderFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.tools.SalamanderFwTFMTools;

import java.io.File;

public class SalamanderFwTFMSupport extends FirmwareGenericSupport {

	/**
	 * Sizes the generic TFM platform tools from three platform maxima, passed in this order: total
	 * PA channels, reception channels and emission channels. The native flag and the FIR computer
	 * are passed through unchanged.
	 */
	public static IPlatformTools createPlatformTools(final boolean _native,
			final IPlatformProperties _platformProperties,
			final IFIRComputer _firComputer) {
		return new GekkoGenericFwTFMPlatformTools(
				_native,
				_platformProperties.getCountOfPAChannelMax(),
				_platformProperties.getCountOfPAChannelReceptionMax(),
				_platformProperties.getCountOfPAChannelEmissionMax(),
				_firComputer);
	}

	public static IHALFirmwareProperties createFwProperties(
			final File _generatorData) {
		final SalamanderFwTFMProperties _ret = new SalamanderFwTFMProperties();
		_ret.load(new File(_generatorData, "fw.properties"), new File(
				_generatorData, "fw_auto_generated.properties"));
		return _ret;
	}

	/**
	 * Uses false for the calibration-forced flag. The cast needs the loaded properties to
	 * implement IGekkoFwTFMProperties; if they don't, construction fails with a
	 * ClassCastException.
	 */
	public SalamanderFwTFMSupport(
			final File _generatorData,
			final ISettingsAjuster _gainAjuster,
			final IDataProvider _fileExchanger,
			final IPlatformGenericPropertiesGen1 _platformProperties,
			final boolean _native,
			final ICalibrationManager _calibrationManager,
			final IFIRComputer _firComputer) {
		this(_generatorData, _gainAjuster, _fileExchanger, _platformProperties, (IGekkoFwTFMProperties) createFwProperties(_generatorData),
				createPlatformTools(_native, _platformProperties, _firComputer),
				false,
				_calibrationManager,
				_firComputer);
	}

	/**
	 * Same as the previous constructor, except that the caller chooses the calibration-forced
	 * flag.
	 */
	public SalamanderFwTFMSupport(
			final File _generatorData,
			final ISettingsAjuster _gainAjuster,
			final IDataProvider _fileExchanger,
			final IPlatformGenericPropertiesGen1 _platformProperties,
			final boolean _native,
			final boolean _calibrationForced,
			final ICalibrationManager _calibrationManager,
			final IFIRComputer _firComputer) {
		this(_generatorData, _gainAjuster, _fileExchanger, _platformProperties, (IGekkoFwTFMProperties) createFwProperties(_generatorData),
				createPlatformTools(_native, _platformProperties, _firComputer),
				_calibrationForced,
				_calibrationManager,
				_firComputer);
	}

	public SalamanderFwTFMSupport(
			final File _generatorData,
			final ISettingsAjuster _gainAjuster,
			final IDataProvider _fileExchanger,
			final IPlatformGenericPropertiesGen1 _platformProperties,
			final IGekkoFwTFMProperties _fwProperties,
			final IPlatformTools _platformTools,
			final boolean _calibrationForced,
			final ICalibrationManager _calibrationManager,
			final IFIRComputer _firComputer) {
		// The settings generator reads groups.csv and settings.csv from the generator data
		// directory.
		super(_generatorData, _fwProperties,
				new SalamanderFwTFMTools(_fwProperties, _platformTools),
				new SalamanderFwTFMSettingsGenerator(
						_fwProperties,
						_generatorData,
						new File(_generatorData, "groups.csv"),
						new File(_generatorData, "settings.csv"),
						_gainAjuster,
						_platformTools,
						_fileExchanger,
						_platformProperties,
						_calibrationManager,
						_firComputer));
	}
}
