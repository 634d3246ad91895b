package fr.m2m.hal.platform.portable.mantis.fw.tfm;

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
import fr.m2m.hal.platform.portable.mantis.fw.tfm.properties.MantisFwTFMProperties;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.settings.MantisFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.tools.MantisFwTFMTools;

import java.io.File;

/**
 * <b>OWN FILE</b><br>
 * The firmware support for the {@link MantisFwTFM} firmware.
 * 
 */
public class MantisFwTFMSupport extends FirmwareGenericSupport
{
	/**
	 * Create the platform tools.<br>
	 * This must be the one and ONLY instance of the tools since the settings data cache holds a reference to this tools...<br>
	 * We MUST be sure that any object having a reference to the tools will reference the same instance !<br>
	 * 
	 * @param allChannelsAreUnmapped If <code>true</code> all channels are unmapped. If <code>false</code> the
	 *        public
	 *        configuration is used.
	 * @param platformProps The platform configuration.
	 * @param fir Fir to use.
	 * @return The platform tools.
	 */
	public static IPlatformTools createPlatformTools(final boolean allChannelsAreUnmapped,
		final IPlatformProperties platformProps,
		final IFIRComputer fir)
	{
		// Each call builds a new tools instance, so it must be called once and the result shared
		// (see above). Only the three PA channel maxima are read from the platform properties.
		return new GekkoGenericFwTFMPlatformTools(allChannelsAreUnmapped, platformProps.getCountOfPAChannelMax(),
			platformProps.getCountOfPAChannelReceptionMax(), platformProps.getCountOfPAChannelEmissionMax(), fir);
	}

	/**
	 * Create the firmware properties.<br>
	 * This must be the one and ONLY instance of the properties since the settings data cache holds a reference to this
	 * properties...<br>
	 * We MUST be sure that any object having a reference to the properties will reference the same instance !<br>
	 * 
	 * @param configFolder Global configuration folder which contains "fw.properties" and "fw_auto_generated.properties"
	 *        file.
	 * @return The loaded firmware properties.
	 */
	public static IHALFirmwareProperties createFwProperties(final File configFolder)
	{
		final MantisFwTFMProperties fw = new MantisFwTFMProperties();
		fw.load(new File(configFolder, "fw.properties"), new File(configFolder, "fw_auto_generated.properties"));
		return fw;
	}


	/**
	 * Create.
	 * 
	 * @param configFolder Global configuration folder which contains "fw.properties" and "fw_auto_generated.properties"
	 *        file.
	 * @param ajuster Ajuster managing the project-specific for the {@link ISettingsAjuster} behavior.
	 * @param dataProvider {@link IDataProvider} to use.
	 * @param genericProperties Gen1 generic properties.
	 * @param allChannelsAreUnmapped If <code>true</code> all channels are unmapped. If <code>false</code> the
	 *        public
	 *        configuration is used.
	 * @param calibrationManager Calibration manager in charge of the calibration.
	 * @param fir Fir to use.
	 */
	public MantisFwTFMSupport(final File configFolder,
		final ISettingsAjuster ajuster,
		final IDataProvider dataProvider,
		final IPlatformGenericPropertiesGen1 genericProperties,
		final boolean allChannelsAreUnmapped,
		final ICalibrationManager calibrationManager,
		final IFIRComputer fir)
	{
		// A fresh properties instance is created for each support, as the private constructor
		// requires. genericProperties also serves as the platform properties for the tools, and
		// fir is shared by the tools and the settings generator.
		this(configFolder, ajuster, dataProvider, genericProperties, (IGekkoFwTFMProperties) createFwProperties(configFolder),
			createPlatformTools(allChannelsAreUnmapped, genericProperties, fir), calibrationManager, fir);
	}

	/**
	 * Create.
	 * 
	 * @param configFolder Global configuration folder which contains "fw.properties" and "fw_auto_generated.properties"
	 *        file.
	 * @param ajuster Ajuster managing the project-specific for the {@link ISettingsAjuster} behavior.
	 * @param dataProvider {@link IDataProvider} to use.
	 * @param genericProperties Gen1 generic properties.
	 * @param mantisFwProperties {@link MantisFwTFMProperties} of the firmware (ALWAYS <code>new</code> ! Never use the
	 *        same).
	 * @param tools 'platform' of the firmware.
	 * @param calibrationManager Calibration manager in charge of the calibration.
	 * @param fir Fir to use.
	 */
	private MantisFwTFMSupport(final File configFolder,
		final ISettingsAjuster ajuster,
		final IDataProvider dataProvider,
		final IPlatformGenericPropertiesGen1 genericProperties,
		final IGekkoFwTFMProperties mantisFwProperties,
		final IPlatformTools tools,
		final ICalibrationManager calibrationManager,
		final IFIRComputer fir)
	{
		// The same properties and tools instances go to MantisFwTFMTools and to the settings
		// generator, which keeps the single-instance rule. groups.csv and settings.csv must be in
		// configFolder.
		super(configFolder, mantisFwProperties, new MantisFwTFMTools(mantisFwProperties, tools),
			new MantisFwTFMSettingsGenerator(mantisFwProperties, configFolder, new File(configFolder, "groups.csv"),
				new File(configFolder, "settings.csv"), ajuster, tools, dataProvider, genericProperties,
				calibrationManager, fir));
	}
}
