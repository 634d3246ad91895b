/*
 * Writes the balancing gain of one conventional channel into that channel's signed buffer field,
 * after the mapper rounds it with a step of 0.1.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;

/**
 * Writes the balancing gain of each conventional channel, in tenths of dB (channel 0 in cg_gain_channel_conv1).
 */
public class ChunkTransducerCalibrationConvSetter implements IChunkTransducerCalibrationConvSetter {

    private final IBufferMapper bufferMapper;

    public ChunkTransducerCalibrationConvSetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_staticParam_cg_gain_channel_conv(final int hwChannel, final double balancingGain) {
        // Hardware channels are 0-based and field names are 1-based, hence the +1: hwChannel 2
        // writes cg_gain_channel_conv3. The signed write lets negative gains through.
        bufferMapper.setSignedValue("cg_gain_channel_conv" + (hwChannel + 1), 0, bufferMapper.round(balancingGain, 0.1));
    }
}
