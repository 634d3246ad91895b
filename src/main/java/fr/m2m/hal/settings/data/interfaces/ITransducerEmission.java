/*
 * Emission side of a transducer: a phased-array flag, the active channels, a mapping lookup for
 * each channel, and the pulser's voltage and width.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.Set;

/** Emitting transducer: logical to electronic channel mapping and pulser settings. */
public interface ITransducerEmission {
    boolean isPhasedArray();

    Set<Integer> getActiveChannels();

    int getChannelMapping(int channel);

    /** Pulse voltage (V). */
    double getPulseTension();

    /** Pulse width (ns). */
    double getPulseWidth();
}
