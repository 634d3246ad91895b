/*
 * Partial change that replaces the gate list of the salvo at getSalvoIdx.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.IGate;

import java.util.List;

/** New gates of a salvo. */
public interface IPartialSettingsGates extends IPartialSettingsGeneratorData {
    int getSalvoIdx();

    List<IGate> getGates();
}
