/*
 * Builds the Mantis firmware support from a platform firmware directory. The public constructor
 * first creates the firmware properties from fw.properties and fw_auto_generated.properties. It
 * also creates the platform tools from the platform channel counts. It then delegates to the
 * private constructor, which hands these to the generic base together with Mantis tools and a
 * settings generator. That generator is fed by groups.csv and settings.csv from the same
 * directory.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.standard.properties.MantisFwStandardProperties;
import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.MantisFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.mantis.fw.standard.tools.MantisFwStandardTools;

import java.io.File;

/**
 * this class is the implementation of the firmware support for Mantis.<br/>
 * This includes the implementation of settings generator and acquisition
 * information generator.
 */
public class MantisFwStandardSupport extends FirmwareGenericSupport {

	/**
	 * Create the tools support.
	 * 
	 * @param fullhalCompat
	 * @param platformProperties
	 * @param firComputer
	 *
	 * @return the built platformTools.
	 */
	public static IPlatformTools createPlatformTools(boolean fullhalCompat,
			IPlatformProperties platformProperties, IFIRComputer firComputer) {
		// The total, reception and emission channel maxima are read from the platform properties
		// and passed on with the FIR computer; fullhalCompat is passed through unchanged.
		return new GekkoGenericFwStandardPlatformTools(fullhalCompat, platformProperties.getCountOfPAChannelMax(),
				platformProperties.getCountOfPAChannelReceptionMax(), platformProperties.getCountOfPAChannelEmissionMax(),
				firComputer);
	}

	/**
	 * create the property support.
	 * 
	 * @param platformFwDir
	 *            : platform FW directory.
	 * @return the fw properties.
	 */
	public static IGekkoGenericFwStandardProperties createFwProperties(File platformFwDir) {
		MantisFwStandardProperties fwProperties = new MantisFwStandardProperties();
		// Both files are resolved inside platformFwDir; load receives the hand-written file first
		// and the generated one second.
		fwProperties.load(new File(platformFwDir, "fw.properties"), new File(platformFwDir, "fw_auto_generated.properties"));
		return fwProperties;
	}

	public MantisFwStandardSupport(File f, ISettingsAjuster settingsAjuster, IDataProvider dataProvider,
                                   IPlatformGenericPropertiesGen1 platformProperties, boolean fullhalCompat,
								   ICalibrationManager calibrationManager, IFIRComputer firComputer) {
		// The properties and tools are built by static factories inside the this(...) arguments,
		// because the delegating call must be the constructor's first statement.
		this(f, settingsAjuster, dataProvider, platformProperties, createFwProperties(f), createPlatformTools(fullhalCompat, platformProperties, firComputer),
				calibrationManager, firComputer);
	}

	private MantisFwStandardSupport(File f, ISettingsAjuster settingsAjuster, IDataProvider dataProvider,
			IPlatformGenericPropertiesGen1 platformProperties, IGekkoGenericFwStandardProperties fwProperties,
			IPlatformTools tools, ICalibrationManager calibrationManager, IFIRComputer firComputer) {
		// The same fwProperties and tools instances go to both the Mantis tools and the settings
		// generator, so both work from one configuration.
		super(f, fwProperties, new MantisFwStandardTools(fwProperties, tools),
				new MantisFwStandardSettingsGenerator(platformProperties, f, fwProperties, //
						new File(f, "groups.csv"), new File(f, "settings.csv"), settingsAjuster, tools, //
						dataProvider, calibrationManager, firComputer));
	}

}
