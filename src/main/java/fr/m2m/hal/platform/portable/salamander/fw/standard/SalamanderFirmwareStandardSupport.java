/*
 * Assembles standard-mode firmware support for this platform from a platform directory. It loads
 * the firmware properties from two property files and builds the platform tools from the
 * platform's PA channel limits. Both are handed to a tools object and to a settings generator that
 * reads groups.csv and settings.csv. The public constructor creates the properties and tools once
 * and passes them through the private constructor, so the tools object and the settings generator
 * share the same instances.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard;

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
import fr.m2m.hal.platform.portable.salamander.fw.standard.properties.SalamanderFwStandardProperties;
import fr.m2m.hal.platform.portable.salamander.fw.standard.settings.SalamanderFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.salamander.fw.standard.tools.SalamanderFwStandardTools;

import java.io.File;

public class SalamanderFirmwareStandardSupport extends FirmwareGenericSupport
{
	/**
	 * Sizes the tools from the platform's total, reception and emission PA channel maxima;
	 * isModeOneToX and the FIR computer are passed through unchanged.
	 */
	public static IPlatformTools createPlatformTools(	boolean isModeOneToX,
														IPlatformProperties properties,
														IFIRComputer fir)
	{
		return new GekkoGenericFwStandardPlatformTools(	isModeOneToX,
														properties.getCountOfPAChannelMax(),
														properties.getCountOfPAChannelReceptionMax(),
														properties.getCountOfPAChannelEmissionMax(),
														fir);
	}

	/**
	 * Loads fw.properties together with fw_auto_generated.properties from the platform directory
	 * into a new properties object with frame version 13.
	 */
	public static IGekkoGenericFwStandardProperties createFwProperties(File platformPath)
	{
		SalamanderFwStandardProperties fwProperties = new SalamanderFwStandardProperties();

		fwProperties.load(	new File(platformPath, "fw.properties"),
							new File(platformPath, "fw_auto_generated.properties"));

		return fwProperties;
	}

	public SalamanderFirmwareStandardSupport(	File platformPath,
												ISettingsAjuster settingsAdjuster,
												IDataProvider dataProvider,
												IPlatformGenericPropertiesGen1 platformProperties,
												boolean isModeOneToX,
												ICalibrationManager calibrationManager,
												IFIRComputer fir)
	{
		// Delegating to the private constructor lets the created properties and tools each be used
		// twice in the super call without being built twice.
		this(	platformPath,
				settingsAdjuster,
				dataProvider,
				platformProperties,
				createFwProperties(platformPath),
				createPlatformTools(isModeOneToX,
									platformProperties,
									fir),
				calibrationManager,
				fir);
	}

	private SalamanderFirmwareStandardSupport(	File platformPath,
												ISettingsAjuster settingsAdjuster,
												IDataProvider dataProvider,
												IPlatformGenericPropertiesGen1 platformProperties,
												IGekkoGenericFwStandardProperties fwProperties,
												IPlatformTools platformTools,
												ICalibrationManager calibrationManager,
												IFIRComputer fir)
	{
		// All CSV and property file paths resolve against platformPath.
		super(	platformPath,
				fwProperties,
				new SalamanderFwStandardTools(	fwProperties,
												platformTools),
				new SalamanderFwStandardSettingsGenerator(	platformProperties,
															platformPath,
															fwProperties,
															new File(	platformPath,
																		"groups.csv"),
															new File(	platformPath,
																		"settings.csv"),
															settingsAdjuster,
															platformTools,
															dataProvider,
															calibrationManager,
															fir));
	}
}
