/*
 * Reception side of a transducer: active channels and their mapping lookup, the sampling
 * frequency, a TOFD flag, the averaging mode and the isConvAttenuatorEnabled switch.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.Set;

/** Receiving transducer: channel mapping, digitisation and averaging. */
public interface ITransducerReception {
    boolean isPhasedArray();

    Set<Integer> getActiveChannels();

    int getChannelMapping(int channel);

    /** Sampling frequency (MHz). */
    double getSamplingFrequency();

    boolean isTofd();

    EAverageMode getAverageMode();

    boolean isConvAttenuatorEnabled();
}
