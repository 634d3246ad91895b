/*
 * Mutable gate description. Identification, synchronization, signal outputs and peak detection are
 * public fields that the IGate getters return. Start and length are kept per timeslot index in two
 * sorted maps, filled by setDelay and setDepth.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.interfaces.IGate;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Gate. Its delay and depth (µs) are set per timeslot and read back as start and length. By
 * default no signal output and no peak.
 */
public class Gate implements IGate {
    public int id;
    public int synchroId;
    public boolean isSynchronized;
    public boolean isReferentGateForSynchro;
    /** Decimation factors whose signal output is on, the main one first. */
    public Set<Integer> signalEnabled = new LinkedHashSet<>();
    public boolean isPeakEnabled;
    public double threshold;
    public EThresholdType thresholdType;
    public EPeakDetectionMode peakDetectionMode;
    /**
     * Keyed by timeslot index. Setting a timeslot again replaces its value, and a timeslot never
     * set has no entry.
     */
    private final Map<Integer, Double> delays = new TreeMap<>();
    private final Map<Integer, Double> depths = new TreeMap<>();

    public Gate() {
    }

    public void setDelay(final int timeslotIndex, final double delay) {
        delays.put(timeslotIndex, delay);
    }

    public void setDepth(final int timeslotIndex, final double depth) {
        depths.put(timeslotIndex, depth);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getSynchroId() {
        return synchroId;
    }

    @Override
    public boolean isSynchronized() {
        return isSynchronized;
    }

    @Override
    public boolean isReferentGateForSynchro() {
        return isReferentGateForSynchro;
    }

    @Override
    public Set<Integer> getSignalEnabled() {
        return signalEnabled;
    }

    @Override
    public boolean isSignalEnabled(final int decimationFactor) {
        // This is a set lookup, so insertion order does not matter here. A factor that is not in
        // the set means that output is off.
        return signalEnabled.contains(decimationFactor);
    }

    @Override
    public boolean isPeakEnabled() {
        return isPeakEnabled;
    }

    @Override
    public double getStart(final int timeslotIndex) {
        // A timeslot never given a delay yields null, and unboxing it throws NullPointerException.
        // getLength behaves the same way with depths.
        return delays.get(timeslotIndex);
    }

    @Override
    public double getLength(final int timeslotIndex) {
        return depths.get(timeslotIndex);
    }

    @Override
    public double getMaxLength() {
        // Returns the largest depth over all timeslots: depths 2.5, 4.0 and 3.0 give 4.0. A gate
        // with no depth set gives 0.
        return depths.values().stream().mapToDouble(Double::doubleValue).max().orElse(0);
    }

    @Override
    public double getThreshold() {
        return threshold;
    }

    @Override
    public EThresholdType getThresholdType() {
        return thresholdType;
    }

    @Override
    public EPeakDetectionMode getPeakDetectionMode() {
        return peakDetectionMode;
    }
}
