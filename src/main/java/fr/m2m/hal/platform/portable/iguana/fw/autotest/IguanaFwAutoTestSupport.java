/*
 * Assembles firmware support for Iguana autotests from a settings directory. The public
 * constructor builds the firmware properties and the platform tools, then delegates to the private
 * constructor. The private constructor hands one shared properties object and one shared tools
 * object both to the autotest tools and to the settings generator passed to
 * FirmwareGenericSupport. All input files are resolved inside settingsFile, which is used as a
 * folder.
 */
package fr.m2m.hal.platform.portable.iguana.fw.autotest;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen2;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.iguana.fw.autotest.properties.IguanaFwAutoTestProperties;
import fr.m2m.hal.platform.portable.iguana.fw.autotest.settings.IguanaFwAutoTestSettingsGenerator;
import fr.m2m.hal.platform.portable.iguana.fw.autotest.tools.IguanaFwAutoTestTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class IguanaFwAutoTestSupport extends FirmwareGenericSupport {

    /**
     * Sizes the tools from the platform's PA channel maxima, total, reception and emission, and
     * passes null as the last argument.
     */
    public static IPlatformTools createPlatformTools(boolean virtual, IPlatformProperties platformProperties) {
        return new GekkoGenericFwStandardPlatformTools(virtual, platformProperties.getCountOfPAChannelMax(), platformProperties.getCountOfPAChannelReceptionMax(), platformProperties.getCountOfPAChannelEmissionMax(), null);
    }

    /**
     * Reads fw.properties and fw_auto_generated.properties from the settings folder into one
     * properties object.
     */
    public static IguanaFwAutoTestProperties createFwProperties(File settingsFile) {
        IguanaFwAutoTestProperties result = new IguanaFwAutoTestProperties();
        result.load(new File(settingsFile, "fw.properties"),
                new File(settingsFile, "fw_auto_generated.properties"));
        return result;
    }

    public IguanaFwAutoTestSupport(File settingsFile, IDataProvider dataProvider, IPlatformGenericPropertiesGen2 platformProperties, boolean virtual) {
        // Delegating through this(...) lets fwProperties and platformTools be created once, before
        // the super call, and reused for both components.
        this(settingsFile, dataProvider, platformProperties, createFwProperties(settingsFile), createPlatformTools(virtual, platformProperties));
    }

    /**
     * groups.csv and settings.csv for the generator are also taken from the same settings folder.
     */
    private IguanaFwAutoTestSupport(File settingsFile, IDataProvider dataProvider, IPlatformGenericPropertiesGen2 platformProperties, IguanaFwAutoTestProperties fwProperties, IPlatformTools platformTools) {
        super(settingsFile,
                fwProperties,
                new IguanaFwAutoTestTools(platformTools),
                new IguanaFwAutoTestSettingsGenerator(platformProperties,
                        fwProperties,
                        new File(settingsFile, "groups.csv"),
                        new File(settingsFile, "settings.csv"),
                        platformTools,
                        dataProvider));
    }
}
