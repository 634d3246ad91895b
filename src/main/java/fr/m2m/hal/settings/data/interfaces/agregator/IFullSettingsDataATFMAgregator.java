/*
 * ATFM full settings that also accept a partial settings change through setPartialSettings; the
 * inherited getters are the ones that report the merged result.
 */
package fr.m2m.hal.settings.data.interfaces.agregator;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

/** ATFM settings with the partial settings applied so far merged in. */
public interface IFullSettingsDataATFMAgregator extends IFullSettingsDataATFM {
    void setPartialSettings(IPartialSettingsGeneratorData partial);
}
