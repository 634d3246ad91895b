/*
 * Assembles ATFM firmware support for the Salamander platform and hands it to
 * FirmwareGenericSupport. Firmware properties are loaded from two files in the root folder.
 * Platform tools are built from the platform's PA channel limits and the FIR computer. The public
 * constructor builds both once and passes them to a private constructor, which shares the same
 * instances between SalamanderFwATFMTools and the settings generator. The generator also gets the
 * settings and group CSV files from the root folder, the settings adjuster and the data provider.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GekkoGenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.GekkoGenericFwATFMPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.properties.SalamanderFwATFMProperties;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.settings.SalamanderSettingsGeneratorATFM;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.tools.SalamanderFwATFMTools;

import java.io.File;

public class SalamanderFwATFMSupport extends FirmwareGenericSupport
{

    // ==== CONSTANTS -----------------------------------------------------------------------------
    private static final String FW_PROPERTIES_FILENAME = "fw.properties";
    /**
     * All these file names are resolved against the rootFolder given to the constructor.
     */
    private static final String FW_AUTO_GENERATED_PROPERTIES_FILENAME = "fw_auto_generated.properties";
    private static final String FW_SETTINGS_CSV_FILENAME = "settings.csv";
    private static final String FW_SETTINGS_GROUP_CSV_FILENAME = "groups.csv";

    // ==== METHODS -------------------------------------------------------------------------------

    public SalamanderFwATFMSupport(File rootFolder, ISettingsAjuster settingsAdjuster, IDataProvider dataProvider, IPlatformProperties platformProperties, boolean manufactoryModeEnabled, IFIRComputer firComputer)
    {
        // Chaining to this(...) must come first in a Java constructor, so the shared properties
        // and tools are built through static helpers inside the call arguments.
        this(rootFolder, settingsAdjuster, dataProvider, platformProperties, createFwProperties(rootFolder), createPlatformTools(manufactoryModeEnabled, platformProperties, firComputer));
    }

    private SalamanderFwATFMSupport(File rootFolder, ISettingsAjuster settingsAdjuster, IDataProvider dataProvider, IPlatformProperties platformProperties, IGenericFwATFMProperties fwProperties, IPlatformTools platformTools)
    {
        // The same fwProperties and platformTools instances go to both the tools object and the
        // settings generator, so both work from one loaded configuration.
        super(rootFolder,
                fwProperties,
                new SalamanderFwATFMTools(fwProperties, platformTools),
                new SalamanderSettingsGeneratorATFM(platformProperties,
                        fwProperties, settingsAdjuster,
                        new File(rootFolder, FW_SETTINGS_GROUP_CSV_FILENAME),
                        new File(rootFolder, FW_SETTINGS_CSV_FILENAME),
                        platformTools,
                        dataProvider));
    }

    public static IGenericFwATFMProperties createFwProperties(File rootFolder)
    {
        final GekkoGenericFwATFMProperties properties = new SalamanderFwATFMProperties();
        properties.load(new File(rootFolder, FW_PROPERTIES_FILENAME), new File(rootFolder,
                FW_AUTO_GENERATED_PROPERTIES_FILENAME));
        return properties;
    }

    public static IPlatformTools createPlatformTools(boolean manufactoryModeEnabled, final IPlatformProperties platformProperties, IFIRComputer firComputer) {
        // The PA channel maxima are read from the platform properties once, here, and passed to
        // the tools as fixed values.
        return new GekkoGenericFwATFMPlatformTools(manufactoryModeEnabled, platformProperties.getCountOfPAChannelMax(), platformProperties.getCountOfPAChannelReceptionMax(),
                platformProperties.getCountOfPAChannelEmissionMax(), firComputer);
    }
}
