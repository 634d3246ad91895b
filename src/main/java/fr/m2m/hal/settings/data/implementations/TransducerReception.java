/*
 * Holds one receiving transducer's settings in public fields that callers fill directly and the
 * getters return unchanged. The active channels are not stored separately: they are derived from
 * the mapping, so adding or removing an entry is the only way to change them.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.interfaces.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Receiving transducer. The active channels are the keys of the channel mapping. */
public class TransducerReception implements ITransducerReception {
    /** Logical channel to electronic channel. */
    public Map<Integer, Integer> channelsMapping = new TreeMap<>();
    public boolean isPhasedArray;
    public double samplingFrequency;
    public boolean tofd;
    /**
     * Starts at DISABLED, whose step is 1, so a default-built transducer averages one acquisition
     * until this field is set.
     */
    public EAverageMode averageMode = EAverageMode.DISABLED;
    public boolean isConvAttenuatorEnabled;

    public TransducerReception() {
    }

    @Override
    public boolean isPhasedArray() {
        return isPhasedArray;
    }

    @Override
    public Set<Integer> getActiveChannels() {
        // Returns the TreeMap's live key view, so channels come in ascending order and later
        // changes to channelsMapping show through it.
        return channelsMapping.keySet();
    }

    @Override
    public int getChannelMapping(final int channel) {
        // A channel with no entry makes get return null, and unboxing that null to int throws
        // NullPointerException.
        return channelsMapping.get(channel);
    }

    @Override
    public double getSamplingFrequency() {
        return samplingFrequency;
    }

    @Override
    public boolean isTofd() {
        return tofd;
    }

    @Override
    public EAverageMode getAverageMode() {
        return averageMode;
    }

    @Override
    public boolean isConvAttenuatorEnabled() {
        return isConvAttenuatorEnabled;
    }
}
