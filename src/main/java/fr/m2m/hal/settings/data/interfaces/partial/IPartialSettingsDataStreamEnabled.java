/*
 * Partial change carrying a salvo index and the new FMC switch.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/** Switches the FMC data stream of a salvo. */
public interface IPartialSettingsDataStreamEnabled extends IPartialSettingsGeneratorData {
    int getSalvoIdx();

    boolean isFMCEnabled();
}
