/*
 * Returns, from one object, the properties, tools and settings generator that belong together for
 * one firmware category; the root folder is a java.io.File.
 */
package fr.m2m.hal.platform.portable.generic.fw;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;

import java.io.File;

/**
 * One firmware category of a platform: its properties, its tools, its settings generator and the
 * folder they are read from.
 */
public interface IFirmwareGenericSupport {

    IHALFirmwareProperties getProperties();

    IHALFirmwareTools getFwTools();

    ISettingsGeneratorPortable getSettingsGenerator();

    File getFwRootFile();
}
