/*
 * TFM timeslot. It adds to the shared delays an emission TOF grid index and a reception TOF grid
 * index for each channel. cloneSettings produces an independent copy of it.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;

import java.util.Map;
import java.util.TreeMap;

/** Timeslot of a TFM salvo. */
public class TimeslotTFM extends ATimeslotBase implements ITimeslotTFM {
    public int emissionTofGridIndex;
    public Map<Integer, Integer> receptionTofGridIndices = new TreeMap<>();

    public TimeslotTFM() {
    }

    /**
     * Private, so copies go through cloneSettings. The base constructor copies both delay maps,
     * and this adds the grid indices into a new map of its own.
     */
    private TimeslotTFM(final TimeslotTFM source) {
        super(source);
        emissionTofGridIndex = source.emissionTofGridIndex;
        receptionTofGridIndices.putAll(source.receptionTofGridIndices);
    }

    @Override
    public ITimeslotTFM cloneSettings() {
        return new TimeslotTFM(this);
    }

    @Override
    public Map<Integer, Double> getReceptionDelays() {
        // Returns the live reception map, unlike the base getters, which expose only channel sets
        // or single values.
        return receptionDelays;
    }

    @Override
    public int getEmissionTofGridIndex() {
        return emissionTofGridIndex;
    }

    @Override
    public int getReceptionTofGridIndex(final int channel) {
        // A channel with no grid index unboxes null and throws NullPointerException.
        return receptionTofGridIndices.get(channel);
    }
}
