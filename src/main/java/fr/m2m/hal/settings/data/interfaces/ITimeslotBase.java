/*
 * Per-shot contract: the active channel sets for emission and reception, and a delay looked up by
 * channel number in each direction.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.Set;

/** One shot of a salvo: its active channels and their delays. */
public interface ITimeslotBase {
    Set<Integer> getEmissionActiveChannels();

    Set<Integer> getReceptionActiveChannels();

    double getEmissionDelay(int channel);

    double getReceptionDelay(int channel);
}
