/*
 * What starts acquisitions: the trigger type, timer frequencies for acquisition and visualisation,
 * an inhibit flag and a coder step.
 */
package fr.m2m.hal.settings.data.interfaces;

/** Acquisition trigger. */
public interface ITrigger {
    ETriggerType getType();

    /** Timer frequency (Hz). */
    double getTimerFrequency();

    double getVisualizationTimerFrequency();

    boolean isInhibActive();

    int getCoderStep();
}
