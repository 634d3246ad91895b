/*
 * Writes the balancing gain of one PA element into that element's signed buffer field, after the
 * mapper rounds it with a step of 0.1.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;

/**
 * Writes the balancing gain of each PA element, in tenths of dB (channel 0 in cg_gain_channel_ch1).
 */
public class ChunkTransducerCalibrationPASetter implements IChunkTransducerCalibrationPASetter {

    private final IBufferMapper bufferMapper;

    public ChunkTransducerCalibrationPASetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_staticParam_cg_gain_channel_ch(final int hwChannel, final double balancingGain) {
        // Channels are 0-based and field names are 1-based, hence the +1: hwChannel 0 writes
        // cg_gain_channel_ch1 and hwChannel 15 writes cg_gain_channel_ch16. The signed write keeps
        // negative gains.
        bufferMapper.setSignedValue("cg_gain_channel_ch" + (hwChannel + 1), 0, bufferMapper.round(balancingGain, 0.1));
    }
}
