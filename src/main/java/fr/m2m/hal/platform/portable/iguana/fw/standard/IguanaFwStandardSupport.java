/*
 * Assembles the standard iguana firmware support. It loads firmware properties from the firmware
 * directory, builds platform tools from the platform's channel limits, and passes both to the
 * generic firmware support together with a settings generator that reads groups.csv and
 * settings.csv. The public constructor creates the properties and tools once through the static
 * factories, and the private constructor hands those same instances to both the tools wrapper and
 * the settings generator.
 */
package fr.m2m.hal.platform.portable.iguana.fw.standard;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen2;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.iguana.fw.standard.properties.IguanaFwStandardProperties;
import fr.m2m.hal.platform.portable.iguana.fw.standard.settings.IguanaFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.iguana.fw.standard.tools.IguanaFwStandardTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * The iguana standard firmware support.
 */
public class IguanaFwStandardSupport extends FirmwareGenericSupport {

	/**
	 * Static so that it can run inside the this(...) call, before the object exists.
	 */
	public static IPlatformTools createPlatformTools(final boolean dualLink, final IPlatformProperties platformProperties,
			final IFIRComputer firComputer) {
		// The dual-link flag and the total, reception and emission PA channel maxima are fixed
		// into the tools when they are created.
		return new GekkoGenericFwStandardPlatformTools(dualLink, platformProperties.getCountOfPAChannelMax(),
				platformProperties.getCountOfPAChannelReceptionMax(), platformProperties.getCountOfPAChannelEmissionMax(),
				firComputer);
	}

	public static IGekkoGenericFwStandardProperties createFwProperties(final File firmwareDirectory) {
		final IguanaFwStandardProperties properties = new IguanaFwStandardProperties();
		// Both files are resolved inside firmwareDirectory, and loading happens here, before any
		// consumer receives the properties.
		properties.load(new File(firmwareDirectory, "fw.properties"), new File(firmwareDirectory, "fw_auto_generated.properties"));

		return properties;
	}

	/**
	 * Instantiates a new HAL firmware support.
	 */
	public IguanaFwStandardSupport(final File firmwareDirectory, final ISettingsAjuster settingsAjuster,
			final IDataProvider dataProvider, final IPlatformGenericPropertiesGen2 platformProperties, final boolean dualLink,
			final ICalibrationManager calibrationManager, final IFIRComputer firComputer) {
		// Routing through the private constructor creates the properties and tools once. Building
		// them inline in super(...) would need separate calls for the tools and for the generator,
		// which would yield two distinct instances.
		this(firmwareDirectory, settingsAjuster, dataProvider, platformProperties, createFwProperties(firmwareDirectory),
				createPlatformTools(dualLink, platformProperties, firComputer), calibrationManager, firComputer);
	}

	/**
	 * Instantiates a new HAL firmware support from the loaded properties and platform tools.
	 */
	private IguanaFwStandardSupport(final File firmwareDirectory, final ISettingsAjuster settingsAjuster,
			final IDataProvider dataProvider, final IPlatformGenericPropertiesGen2 platformProperties,
			final IGekkoGenericFwStandardProperties fwProperties, final IPlatformTools platformTools,
			final ICalibrationManager calibrationManager, final IFIRComputer firComputer) {
		// The same fwProperties and platformTools go to both IguanaFwStandardTools and
		// IguanaFwStandardSettingsGenerator.
		super(firmwareDirectory, fwProperties, new IguanaFwStandardTools(fwProperties, platformTools),
				new IguanaFwStandardSettingsGenerator(platformProperties, firmwareDirectory, fwProperties, new File(
						firmwareDirectory, "groups.csv"), new File(firmwareDirectory, "settings.csv"), settingsAjuster, platformTools,
						dataProvider, calibrationManager, firComputer));
	}
}
