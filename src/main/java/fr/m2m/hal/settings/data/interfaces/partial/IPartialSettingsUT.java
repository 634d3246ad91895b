/*
 * Joins the PRF and emission changes and adds reception; both parents declare the same
 * getSalvoIdx, so one implementation serves both.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

/** New ultrasonic parameters of a salvo: emission, PRF and reception. */
public interface IPartialSettingsUT extends IPartialSettingsPRF, IPartialSettingsTransducerEmission {
    ITransducerReception getTransducerReception();
}
