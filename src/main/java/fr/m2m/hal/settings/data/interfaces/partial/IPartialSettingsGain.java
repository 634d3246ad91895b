/*
 * Partial change of one salvo's gain stages: the analogic and numeric gain getters of ISalvoBase,
 * repeated under a salvo index.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import java.util.List;

/** New gains of a salvo. */
public interface IPartialSettingsGain extends IPartialSettingsGeneratorData {
    int getSalvoIdx();

    double getAnalogicGainOnElementaryChannel();

    double getFirstNumericGainOnSum();

    double getSecondNumericGainOnSum();

    /** One gain per timeslot; may be null or empty. */
    List<Double> getBeamBalancingGain();
}
