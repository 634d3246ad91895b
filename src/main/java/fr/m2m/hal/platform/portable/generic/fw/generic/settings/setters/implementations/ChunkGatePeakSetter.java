/*
 * Writes the per-timeslot peak gate fields. A zero-based gate slot is mapped to a one-based name
 * suffix, and the timeslot is the iteration. The mode packs four inputs into one unsigned value.
 * The thresholds are the only signed fields; every other field is written unsigned.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter;

/**
 * Writes the peak gates, per timeslot; gate slot 0 uses the fields suffixed 1 (hg_gate_id1, ...).
 */
public class ChunkGatePeakSetter implements IChunkGatePeakSetter {

    private final IBufferMapper bufferMapper;

    public ChunkGatePeakSetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_dynamicParam_hg_gate_id(final int timeslot, final int slot, final int gateId) {
        // Slot 2 in timeslot 4 writes hg_gate_id3 in iteration 4.
        bufferMapper.setUnsignedValue("hg_gate_id" + (slot + 1), timeslot, gateId);
    }

    /**
     * Bit 0: active, bit 1: synchronized, bit 2: flag, bits 3-4: threshold type, bits 5-7: detection
     * type (their order in the enums).
     */
    @Override
    public void set_dynamicParam_hg_gate_mode(final int timeslot, final int slot, final boolean isSynchronized,
                                              final boolean flag, final TypeSeuil typeSeuil,
                                              final TypeDetection typeDetection, final boolean active) {
        // Shifts bind tighter than |. Example: active, not synchronized, flag set, threshold
        // ordinal 2 and detection ordinal 1 give 1 | 4 | 16 | 32 = 53. Nothing masks the ordinals,
        // so the threshold ordinal must stay below 4 and the detection ordinal below 8 to remain
        // in their bits.
        int mode = (active ? 1 : 0) | (isSynchronized ? 2 : 0) | (flag ? 4 : 0) | typeSeuil.ordinal() << 3
                | typeDetection.ordinal() << 5;
        bufferMapper.setUnsignedValue("hg_gate_mode" + (slot + 1), timeslot, mode);
    }

    @Override
    public void set_dynamicParam_hg_gate_start_depth(final int timeslot, final int slot, final int start) {
        bufferMapper.setUnsignedValue("hg_gate_start_depth" + (slot + 1), timeslot, start);
    }

    @Override
    public void set_dynamicParam_hg_gate_width(final int timeslot, final int slot, final int width) {
        bufferMapper.setUnsignedValue("hg_gate_width" + (slot + 1), timeslot, width);
    }

    @Override
    public void set_dynamicParam_hg_gate_threshold_low(final int timeslot, final int slot, final int threshold) {
        // Signed, so a threshold may be negative within the field's two's-complement range.
        bufferMapper.setSignedValue("hg_gate_threshold_low" + (slot + 1), timeslot, threshold);
    }

    @Override
    public void set_dynamicParam_hg_gate_threshold_high(final int timeslot, final int slot, final int threshold) {
        bufferMapper.setSignedValue("hg_gate_threshold_high" + (slot + 1), timeslot, threshold);
    }

    @Override
    public void set_dynamicParam_hg_gate_dt_filtrage(final int timeslot, final int slot, final int duration) {
        bufferMapper.setUnsignedValue("hg_gate_dt_filtrage" + (slot + 1), timeslot, duration);
    }

    @Override
    public void set_dynamicParam_hg_gate_sync_src(final int timeslot, final int slot, final int sourceSlot) {
        // The source is given as a gate slot number.
        bufferMapper.setUnsignedValue("hg_gate_sync_src" + (slot + 1), timeslot, sourceSlot);
    }
}
