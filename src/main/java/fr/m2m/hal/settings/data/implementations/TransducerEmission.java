/*
 * Emitting transducer settings. A sorted map goes from logical channel to electronic channel, and
 * its keys are the active channels. The phased-array flag, pulseTension and pulseWidth are public
 * fields.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Emitting transducer. The active channels are the keys of the channel mapping. */
public class TransducerEmission implements ITransducerEmission {
    /** Logical channel to electronic channel. */
    public Map<Integer, Integer> channelsMapping = new TreeMap<>();
    /** Central frequency (MHz). */
    public double centralFrequency;
    public boolean isPhasedArray;
    public double pulseTension;
    public double pulseWidth;

    public TransducerEmission() {
    }

    @Override
    public boolean isPhasedArray() {
        return isPhasedArray;
    }

    @Override
    public Set<Integer> getActiveChannels() {
        // Returns the live key view of the TreeMap. Channels come in ascending order, and later
        // changes to channelsMapping show up.
        return channelsMapping.keySet();
    }

    @Override
    public int getChannelMapping(final int channel) {
        // The mapped electronic channel is unboxed. A logical channel that is not active throws
        // NullPointerException.
        return channelsMapping.get(channel);
    }

    @Override
    public double getPulseTension() {
        return pulseTension;
    }

    @Override
    public double getPulseWidth() {
        return pulseWidth;
    }
}
