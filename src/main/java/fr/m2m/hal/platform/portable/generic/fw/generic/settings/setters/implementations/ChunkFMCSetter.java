/*
 * Writes the FMC address, size and sum flag as static settings at iteration 0, and the aperture
 * per timeslot.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFMCSetter;

/**
 * Writes the FMC block of the lossless frame and the virtual sum aperture.
 */
public class ChunkFMCSetter implements IChunkFMCSetter {

    private final IBufferMapper bufferMapper;

    public ChunkFMCSetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_staticParam_addr_fmc_lossless(final int address) {
        // Unsigned, so a negative address is refused wherever the mapper checks its range.
        bufferMapper.setUnsignedValue("addr_fmc_lossless", 0, address);
    }

    @Override
    public void set_staticParam_size_fmc_lossless(final int size) {
        bufferMapper.setUnsignedValue("size_fmc_lossless", 0, size);
    }

    @Override
    public void set_staticParam_sum_vm(final boolean enabled) {
        bufferMapper.setBoolean("sum_vm", 0, enabled);
    }

    @Override
    public void set_dynamicParam_vm_aperture(final int timeslot, final int aperture) {
        // The timeslot is the iteration of the group that holds vm_aperture.
        bufferMapper.setUnsignedValue("vm_aperture", timeslot, aperture);
    }
}
