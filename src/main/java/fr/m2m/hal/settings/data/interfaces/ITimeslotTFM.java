/*
 * TFM shot: adds a copying method, the whole reception delay map, and ToF grid indices, one for
 * emission and one per reception channel.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.Map;

/** Timeslot of a TFM salvo, with its ToF grid indices. */
public interface ITimeslotTFM extends ITimeslotBase {
    /** A copy owning its own maps. */
    ITimeslotTFM cloneSettings();

    Map<Integer, Double> getReceptionDelays();

    int getEmissionTofGridIndex();

    int getReceptionTofGridIndex(int channel);
}
