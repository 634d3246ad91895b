/*
 * Describes one gate of a salvo through getters only; the salvo exposes its gates as a list that a
 * gates partial replaces as a whole. Start and length are asked per timeslot index, so the window
 * can differ in each timeslot, while getMaxLength gives one bound over all of them.
 * Synchronisation is expressed through ids: getSynchroId names another gate by its getId value,
 * and the peak and threshold settings apply to the gate as a whole.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.Set;

/**
 * A gate: a time window of a salvo, with its signal outputs (one per decimation factor), its peak
 * detection and a start and length (µs) per timeslot.
 */
public interface IGate {

    enum EThresholdType {
        ABSOLUTE, NEGATIVE, POSITIVE
    }

    enum EPeakDetectionMode {
        PEAK_MAX, PEAK_MAX_THRESHOLD_CROSSING, FIRST_PEAK, FIRST_PEAK_THRESHOLD_CROSSING, LAST_PEAK
    }

    int getId();

    /** Id of the gate this gate is synchronised on. */
    int getSynchroId();

    boolean isSynchronized();

    boolean isReferentGateForSynchro();

    /** Decimation factors whose signal output is on; the first one is the main one. */
    Set<Integer> getSignalEnabled();

    boolean isSignalEnabled(int decimationFactor);

    boolean isPeakEnabled();

    double getStart(int timeslotIndex);

    double getLength(int timeslotIndex);

    /** Longest length over the timeslots. */
    double getMaxLength();

    /** Threshold in percent of the amplitude reference. */
    double getThreshold();

    EThresholdType getThresholdType();

    EPeakDetectionMode getPeakDetectionMode();
}
