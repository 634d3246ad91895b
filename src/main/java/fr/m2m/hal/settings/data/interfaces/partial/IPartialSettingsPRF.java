/*
 * Salvo index plus PRF; IPartialSettingsUT extends it to add emission and reception.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/** New PRF (MHz) of a salvo. */
public interface IPartialSettingsPRF extends IPartialSettingsGeneratorData {
    int getSalvoIdx();

    double getPRF();
}
