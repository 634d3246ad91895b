/*
 * Per-channel balancing gains of a transducer, together with its active channels and a mapping
 * lookup for each channel.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.Set;

/** Balancing gains of the channels of one transducer. */
public interface ITransducerCalibration {
    boolean isPhasedArray();

    Set<Integer> getActiveChannels();

    int getChannelMapping(int channel);

    double getBalancingGain(int channel);
}
