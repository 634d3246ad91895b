/*
 * Writes two unsigned per-timeslot values, using the timeslot as the iteration.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;

/**
 * Writes, per timeslot, the count of streamed gates and their selection mask.
 */
public class ChunkGateGeneralSetter implements IChunkGateGeneralSetter {

    private final IBufferMapper bufferMapper;

    public ChunkGateGeneralSetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_dynamicParam_gate_number_stream(final int timeslot, final int count) {
        // Count of streamed gates for this timeslot.
        bufferMapper.setUnsignedValue("gate_number_stream", timeslot, count);
    }

    @Override
    public void set_dynamicParam_fb_lossless_gate_select(final int timeslot, final int mask) {
        // The mask is written as one unsigned value, without any check on its bits here.
        bufferMapper.setUnsignedValue("fb_lossless_gate_select", timeslot, mask);
    }
}
