/*
 * Shared storage for timeslots: two sorted maps from channel to delay, one for emission and one
 * for reception. A channel is active exactly when it is a key, and every getter reads these maps
 * directly.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Common base of the timeslots: the delay (µs) of each active channel. The active channels are
 * the keys of the delay maps, in ascending order.
 */
public abstract class ATimeslotBase implements ITimeslotBase {
    public Map<Integer, Double> emissionDelays = new TreeMap<>();
    public Map<Integer, Double> receptionDelays = new TreeMap<>();

    protected ATimeslotBase() {
    }

    /** Copy of source, owning its own maps. */
    protected ATimeslotBase(final ATimeslotBase source) {
        // putAll copies the entries into this object's own maps. After that, a put on either
        // timeslot does not reach the other.
        emissionDelays.putAll(source.emissionDelays);
        receptionDelays.putAll(source.receptionDelays);
    }

    public void setReceptionDelay(final int channel, final double delay) {
        receptionDelays.put(channel, delay);
    }

    @Override
    public Set<Integer> getEmissionActiveChannels() {
        // Returns the live key view of the TreeMap. It iterates in ascending channel order and
        // shows later changes.
        return emissionDelays.keySet();
    }

    @Override
    public Set<Integer> getReceptionActiveChannels() {
        return receptionDelays.keySet();
    }

    @Override
    public double getEmissionDelay(final int channel) {
        // The map value is unboxed. Asking for a channel that is not active gets null and throws
        // NullPointerException.
        return emissionDelays.get(channel);
    }

    @Override
    public double getReceptionDelay(final int channel) {
        return receptionDelays.get(channel);
    }
}
