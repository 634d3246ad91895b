/*
 * Holds, unchanged, the four objects built for one firmware: its root folder, properties, tools
 * and settings generator. The getters hand them back as they were given, and no state is shared
 * beyond these references.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;

import java.io.File;

/**
 * Holds what the category supports build for one firmware.
 */
public class FirmwareGenericSupport implements IFirmwareGenericSupport {

    private final File fwRootFile;
    private final IHALFirmwareProperties properties;
    private final IHALFirmwareTools fwTools;
    private final ISettingsGeneratorPortable settingsGenerator;

    /**
     * The references are stored without any check, so a null passed here is also returned by the
     * matching getter.
     */
    public FirmwareGenericSupport(final File fwRootFile, final IHALFirmwareProperties properties, final IHALFirmwareTools fwTools,
            final ISettingsGeneratorPortable settingsGenerator) {
        this.fwRootFile = fwRootFile;
        this.properties = properties;
        this.fwTools = fwTools;
        this.settingsGenerator = settingsGenerator;
    }

    @Override
    public IHALFirmwareProperties getProperties() {
        return properties;
    }

    @Override
    public IHALFirmwareTools getFwTools() {
        return fwTools;
    }

    @Override
    public ISettingsGeneratorPortable getSettingsGenerator() {
        return settingsGenerator;
    }

    @Override
    public File getFwRootFile() {
        return fwRootFile;
    }
}
