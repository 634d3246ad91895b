/*
 * Writes one static flag at iteration 0.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;

/**
 * Selects the shot block of the lossless stream.
 */
public class ChunkBlockSelectSetter implements IChunkBlockSelectSetter {

    private final IBufferMapper bufferMapper;

    public ChunkBlockSelectSetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_staticParam_fb_lossless_block_select(final boolean shotBlockSelected) {
        // Written as a boolean through the mapper, at iteration 0.
        bufferMapper.setBoolean("fb_lossless_block_select", 0, shotBlockSelected);
    }
}
