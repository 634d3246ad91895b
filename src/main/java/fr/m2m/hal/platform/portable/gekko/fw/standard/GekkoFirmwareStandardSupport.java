/*
 * Assembles Gekko standard firmware support the same way as the ATFM variant, but with standard
 * properties, tools and settings generator. The public constructor builds firmware properties from
 * the hardware folder and platform tools from the platform channel limits. It then chains to the
 * private constructor so one instance of each is shared by GekkoFwStandardTools and
 * GekkoNormalFwStandardSettingsGenerator. The generator also receives the hardware folder,
 * calibration manager and FIR computer, and the FIR computer goes into the platform tools as well.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.standard.properties.GekkoFwStandardProperties;
import fr.m2m.hal.platform.portable.gekko.fw.standard.settings.GekkoNormalFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.gekko.fw.standard.tools.GekkoFwStandardTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * Simple class which contains all generic class to managed full gekko firmware
 */
public class GekkoFirmwareStandardSupport extends FirmwareGenericSupport {

    /**
     * Sizes the standard platform tools from the total, reception and emission PA channel maxima
     * of the platform properties.
     */
    public static IPlatformTools createPlatformTools(boolean nativeAvailable, IPlatformProperties platformPropertiesGen1, IFIRComputer firComputer) {
        return new GekkoGenericFwStandardPlatformTools(nativeAvailable, platformPropertiesGen1.getCountOfPAChannelMax(), platformPropertiesGen1.getCountOfPAChannelReceptionMax(), platformPropertiesGen1.getCountOfPAChannelEmissionMax(), firComputer);
    }

    /**
     * Loads the standard properties from fw.properties and fw_auto_generated.properties in the
     * hardware folder, the same file names the ATFM support uses.
     */
    public static IGekkoGenericFwStandardProperties createFwProperties(File hardwareFolderPath) {
        GekkoFwStandardProperties fwProperties = new GekkoFwStandardProperties();
        fwProperties.load(new File(hardwareFolderPath, "fw.properties"), new File(hardwareFolderPath, "fw_auto_generated.properties"));
        return fwProperties;
    }

    /**
     * Both factories run before the private constructor, so their results reach super once and are
     * reused by both the tools and the generator.
     */
    public GekkoFirmwareStandardSupport(File hardwareFolderPath, ISettingsAjuster usedSettingsAdjuster, IDataProvider dataProvider, IPlatformGenericPropertiesGen1 platformPropertiesGen1, boolean nativeAvailable, ICalibrationManager calibrationManager, IFIRComputer firComputer) {
        this(hardwareFolderPath, usedSettingsAdjuster, dataProvider, platformPropertiesGen1, createFwProperties(hardwareFolderPath), createPlatformTools(nativeAvailable, platformPropertiesGen1, firComputer), calibrationManager, firComputer);
    }

    private GekkoFirmwareStandardSupport(File hardwareFolderPath, ISettingsAjuster usedSettingsAdjuster, IDataProvider dataProvider, IPlatformGenericPropertiesGen1 platformPropertiesGen1, IGekkoGenericFwStandardProperties fwProperties, IPlatformTools platformTools, ICalibrationManager calibrationManager, IFIRComputer firComputer) {
        // The generator reads groups.csv and settings.csv from the hardware folder and gets the
        // same adjuster, data provider and platform tools as the rest of the support.
        super(hardwareFolderPath, fwProperties, new GekkoFwStandardTools(fwProperties, platformTools),
                new GekkoNormalFwStandardSettingsGenerator(platformPropertiesGen1, hardwareFolderPath, fwProperties,
                        new File(hardwareFolderPath, "groups.csv"),
                        new File(hardwareFolderPath, "settings.csv"),
                        usedSettingsAdjuster, platformTools, dataProvider, calibrationManager, firComputer));
    }
}
