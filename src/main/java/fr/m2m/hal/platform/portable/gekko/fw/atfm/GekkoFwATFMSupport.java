/*
 * Assembles the Gekko ATFM firmware support from a hardware folder. The public constructor first
 * loads firmware properties from the folder and builds platform tools from the platform channel
 * limits. It then chains to the private constructor so these same two instances feed both
 * GekkoFwATFMTools and the ATFM settings generator given to FirmwareGenericSupport. The generator
 * also reads groups.csv and settings.csv from the same folder.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.properties.GekkoFwATFMProperties;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.settings.GekkoNormalSettingsGeneratorATFM;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.tools.GekkoFwATFMTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GekkoGenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.GekkoGenericFwATFMPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoFwATFMSupport extends FirmwareGenericSupport {

    private static final String FW_PROPERTIES_FILENAME = "fw.properties";
    private static final String FW_AUTO_GENERATED_PROPERTIES_FILENAME = "fw_auto_generated.properties";
    private static final String FW_SETTINGS_CSV_FILENAME = "settings.csv";
    private static final String FW_SETTINGS_GROUP_CSV_FILENAME = "groups.csv";

    /**
     * The factory results are computed once here and handed over as arguments; calling
     * createFwProperties inside super(...) for both tools and generator would load two separate
     * properties objects.
     */
    public GekkoFwATFMSupport(File hardwareFolderPath, ISettingsAjuster usedSettingsAdjuster, IDataProvider dataProvider, IPlatformProperties platformPropertiesGen1, boolean nativeAvailable, IFIRComputer firComputer) {
        this(hardwareFolderPath, usedSettingsAdjuster, dataProvider, platformPropertiesGen1, createFwProperties(hardwareFolderPath), createPlatformTools(nativeAvailable, platformPropertiesGen1, firComputer));
    }

    private GekkoFwATFMSupport(File hardwareFolderPath, ISettingsAjuster usedSettingsAdjuster, IDataProvider dataProvider, IPlatformProperties platformProperties, IGenericFwATFMProperties fwProperties, IPlatformTools platformTools) {
        super(hardwareFolderPath, fwProperties, new GekkoFwATFMTools(fwProperties, platformTools),
                new GekkoNormalSettingsGeneratorATFM(platformProperties, fwProperties, usedSettingsAdjuster, new File(hardwareFolderPath, FW_SETTINGS_GROUP_CSV_FILENAME), new File(hardwareFolderPath, FW_SETTINGS_CSV_FILENAME), platformTools, dataProvider));
    }

    /**
     * Creates the properties object and loads it from fw.properties together with
     * fw_auto_generated.properties in the given folder.
     */
    public static IGenericFwATFMProperties createFwProperties(File hardwareFolderPath){
        GekkoGenericFwATFMProperties fwProperties = new GekkoFwATFMProperties();
        fwProperties.load(new File(hardwareFolderPath, FW_PROPERTIES_FILENAME), new File(hardwareFolderPath, FW_AUTO_GENERATED_PROPERTIES_FILENAME));
        return fwProperties;
    }

    /**
     * Platform tools are sized from three maxima of the platform properties (total, reception and
     * emission PA channel counts), plus the native flag and FIR computer.
     */
    public static IPlatformTools createPlatformTools(boolean nativeAvailable, IPlatformProperties platformPropertiesGen1, IFIRComputer firComputer) {
        return new GekkoGenericFwATFMPlatformTools(nativeAvailable, platformPropertiesGen1.getCountOfPAChannelMax(), platformPropertiesGen1.getCountOfPAChannelReceptionMax(), platformPropertiesGen1.getCountOfPAChannelEmissionMax(), firComputer);
    }
}
