/*
 * Partial change carrying a salvo index and only the sampling delay.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/** New digitisation delay (µs) of a salvo. */
public interface IPartialSettingsSampling extends IPartialSettingsGeneratorData {
    int getSalvoIdx();

    double getSamplingDelay();
}
