/*
 * Gives access to the conv_gain_value settings of a channel group, using groupId as the iteration.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;

/**
 * Writes the conventional gain linearization tables: one repetition of conv_gain_value1.. per channel group.
 */
public class ChunkCalibrationConvSetter implements IChunkCalibrationConvSetter {

    private final IBufferMapper bufferMapper;

    public ChunkCalibrationConvSetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public int count_staticParam_conv_gain_values(final int groupId) {
        // Counts the setting names conv_gain_value followed by digits. The groupId argument does
        // not take part in the count.
        return bufferMapper.countParam("conv_gain_value\\d+");
    }

    @Override
    public void set_staticParam_conv_gain_value(final int groupId, final int index, final int value) {
        // The index is zero-based and the names are one-based: index 0 writes conv_gain_value1 in
        // iteration groupId.
        bufferMapper.setUnsignedValue("conv_gain_value" + (index + 1), groupId, value);
    }
}
