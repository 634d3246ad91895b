/*
 * Fills and sizes the single PA gain table, which lives at iteration 0.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

/**
 * Writes the PA gain linearization table: entry 0 in pa_gain_value1.
 */
public class ChunkCalibrationPASetter implements IChunkCalibrationPASetter {

    private final IBufferMapper bufferMapper;

    public ChunkCalibrationPASetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_staticParam_pa_gain_value(final int index, final int value) {
        // Index 0 maps to pa_gain_value1, index 5 to pa_gain_value6.
        bufferMapper.setUnsignedValue("pa_gain_value" + (index + 1), 0, value);
    }

    @Override
    public int count_staticParam_pa_gain_values() {
        // The table length is the number of matching names, so valid indexes run from 0 to that
        // count minus 1.
        return bufferMapper.countParam("pa_gain_value\\d+");
    }
}
