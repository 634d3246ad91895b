/*
 * Configures the generic ATFM settings generator for Gekko hardware. Its buffer writer maps
 * settings through the group and settings CSV files with the 64-channel PA layout, and pulse
 * voltages are delegated to the shared Gekko tool.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm.settings;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.io.File;

/**
 * Settings generator for ATFM firmware.
 */

public class GekkoNormalSettingsGeneratorATFM extends GekkoGenericFwATFMSettingsGenerator<GekkoGenericFwATFMSettingsBufferWriter> {

    public GekkoNormalSettingsGeneratorATFM(IPlatformProperties platformProperties, IGenericFwATFMProperties fwProperties, ISettingsAjuster usedSettingsAdjuster, File settingsGroupCsvFile, File settingsCsvFile, IPlatformTools platformTools, IDataProvider dataProvider) {
        // The mapper support is built from the two CSV files before the writer exists, and the
        // writer receives the same platform and firmware properties as the generator.
        super(platformProperties, fwProperties, usedSettingsAdjuster, platformTools, dataProvider, new GekkoGenericFwATFMSettingsBufferWriter(platformProperties, fwProperties, createBufferMapperSupport(settingsGroupCsvFile, settingsCsvFile), Tools.EPAType.PA_64));
    }

    /**
     * Uses the ATFM variant of the shared tool: the emission tension is rounded and written to all
     * four PA groups without passing through the settings adjuster.
     */
    @Override
    public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T setter, IFullSettingsDataATFM atfG) {
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltage(setter, atfG);
    }
}
