/*
 * Writes the per-timeslot signal gate fields, all unsigned. The zero-based gate slot maps to a
 * one-based name suffix, and the timeslot selects the iteration.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;

/**
 * Writes the signal gates, per timeslot; gate slot 0 uses the fields suffixed 1 (w_id1, ...).
 */
public class ChunkGateSignalSetter implements IChunkGateSignalSetter {

    private final IBufferMapper bufferMapper;

    public ChunkGateSignalSetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_dynamicParam_w_id(final int timeslot, final int slot, final int gateId) {
        // Slot 0 in timeslot 1 writes w_id1 in iteration 1.
        bufferMapper.setUnsignedValue("w_id" + (slot + 1), timeslot, gateId);
    }

    /**
     * Bit 0: gate enabled, bit 1: synchronized on a peak gate.
     */
    @Override
    public void set_dynamicParam_w_mode(final int timeslot, final int slot, final boolean enabled, final boolean isSynchronized) {
        // Enabled and synchronized give 3, enabled alone gives 1, and neither gives 0.
        bufferMapper.setUnsignedValue("w_mode" + (slot + 1), timeslot, (enabled ? 1 : 0) | (isSynchronized ? 2 : 0));
    }

    @Override
    public void set_dynamicParam_w_dec_factor(final int timeslot, final int slot, final int decimation) {
        // The decimation factor is written unchanged.
        bufferMapper.setUnsignedValue("w_dec_factor" + (slot + 1), timeslot, decimation);
    }

    @Override
    public void set_dynamicParam_w_start_depth(final int timeslot, final int slot, final int start) {
        bufferMapper.setUnsignedValue("w_start_depth" + (slot + 1), timeslot, start);
    }

    @Override
    public void set_dynamicParam_w_width(final int timeslot, final int slot, final int width) {
        bufferMapper.setUnsignedValue("w_width" + (slot + 1), timeslot, width);
    }

    @Override
    public void set_dynamicParam_w_result_width(final int timeslot, final int slot, final int width) {
        // Written to its own field, apart from w_width.
        bufferMapper.setUnsignedValue("w_result_width" + (slot + 1), timeslot, width);
    }
}
