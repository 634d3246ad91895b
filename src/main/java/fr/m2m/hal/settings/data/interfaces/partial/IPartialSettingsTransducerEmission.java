/*
 * Partial change carrying a salvo index and a whole ITransducerEmission, of which only the pulse
 * voltage and width are described as new.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;

/** New emission (pulse voltage and width) of a salvo. */
public interface IPartialSettingsTransducerEmission extends IPartialSettingsGeneratorData {
    int getSalvoIdx();

    ITransducerEmission getTransducerEmission();
}
