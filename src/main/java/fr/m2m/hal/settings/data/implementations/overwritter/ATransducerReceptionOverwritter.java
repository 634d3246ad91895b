/*
 * Forwards every reception-transducer getter to the wrapped transducer at each call, so a subclass
 * overrides only the values it changes. Overriding getActiveChannels leaves getChannelMapping
 * reading the base, so both must be overridden for the two to stay consistent.
 */
package fr.m2m.hal.settings.data.implementations.overwritter;

import fr.m2m.hal.settings.data.interfaces.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

import java.util.Set;

/** View of a reception transducer: every member not overridden is read from the wrapped one. */
public abstract class ATransducerReceptionOverwritter implements ITransducerReception {
    private final ITransducerReception base;

    protected ATransducerReceptionOverwritter(final ITransducerReception base) {
        this.base = base;
    }

    @Override
    public boolean isPhasedArray() {
        return base.isPhasedArray();
    }

    @Override
    public Set<Integer> getActiveChannels() {
        return base.getActiveChannels();
    }

    @Override
    public int getChannelMapping(final int channel) {
        return base.getChannelMapping(channel);
    }

    @Override
    public double getSamplingFrequency() {
        return base.getSamplingFrequency();
    }

    @Override
    public boolean isTofd() {
        return base.isTofd();
    }

    @Override
    public EAverageMode getAverageMode() {
        return base.getAverageMode();
    }

    @Override
    public boolean isConvAttenuatorEnabled() {
        return base.isConvAttenuatorEnabled();
    }
}
