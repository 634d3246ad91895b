/*
 * Builds the TFM firmware support for this platform from a firmware folder. Static factories load
 * the firmware properties and create generic TFM platform tools from the platform's channel
 * counts. The constructors hand these, a TFM tools object and a TFM settings generator to the
 * generic firmware support. The short constructor builds the properties and tools itself, while
 * the long one accepts them ready-made.
 */
package fr.m2m.hal.platform.portable.iguana.fw.tfm;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen2;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.properties.IguanaFwTFMProperties;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.settings.IguanaFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.tools.IguanaFwTFMTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class IguanaFwTFMSupport extends FirmwareGenericSupport {

	public static IPlatformTools createPlatformTools(boolean isChinchHandleDevice, IPlatformProperties platformProperties, IFIRComputer firComputer) {
		// The total, reception and emission channel counts are read from the platform properties
		// once, when the tools are created.
		return new GekkoGenericFwTFMPlatformTools(isChinchHandleDevice, platformProperties.getCountOfPAChannelMax(), platformProperties.getCountOfPAChannelReceptionMax(), platformProperties.getCountOfPAChannelEmissionMax(), firComputer);
	}

	public static IGekkoFwTFMProperties createFwProperties(File fwFolder) {
		IguanaFwTFMProperties fwProperties = new IguanaFwTFMProperties();
		// Both fw.properties and fw_auto_generated.properties are read from fwFolder, and load
		// decides how they combine.
		fwProperties.load(new File(fwFolder, "fw.properties"), new File(fwFolder, "fw_auto_generated.properties"));

		return fwProperties;
	}

	public IguanaFwTFMSupport(File fwFolder, ISettingsAjuster fullSettingsAjuster, IDataProvider dataProvider, IPlatformGenericPropertiesGen2 plateform, boolean isChinchHandleDevice, ICalibrationManager calibrationManager, IFIRComputer firComputer) {
		// Java evaluates the arguments of this(...) first, so the properties are loaded from
		// fwFolder and the tools are built before the delegating constructor runs.
		this(fwFolder, fullSettingsAjuster, dataProvider, plateform, createFwProperties(fwFolder), createPlatformTools(isChinchHandleDevice, plateform, firComputer), calibrationManager, firComputer);
	}

	public IguanaFwTFMSupport(File fwFolder, ISettingsAjuster fullSettingsAjuster, IDataProvider dataProvider, IPlatformGenericPropertiesGen2 plateform, IGekkoFwTFMProperties fwProperties, IPlatformTools platformTools, ICalibrationManager calibrationManager, IFIRComputer firComputer) {
		// The settings generator takes groups.csv and settings.csv from the same folder and gets
		// the same platformTools as the TFM tools object.
		super(fwFolder, fwProperties, new IguanaFwTFMTools(fwProperties, platformTools),
				new IguanaFwTFMSettingsGenerator(plateform, fwFolder, fwProperties, new File(fwFolder, "groups.csv"), new File(fwFolder, "settings.csv"), fullSettingsAjuster, platformTools, dataProvider, calibrationManager, firComputer));
	}
}
