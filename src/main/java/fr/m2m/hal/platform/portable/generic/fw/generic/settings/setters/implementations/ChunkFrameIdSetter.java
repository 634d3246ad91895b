/*
 * Writes the settings ids and the version as unsigned static fields at iteration 0.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;

/**
 * Writes the settings ids and the frame version that the device stamps into every frame header.
 */
public class ChunkFrameIdSetter implements IChunkFrameIdSetter {

    private final IBufferMapper bufferMapper;

    public ChunkFrameIdSetter(final IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_staticParam_settings_id(final short majorId, final short minorId) {
        // The short values are widened to int with their sign before being written, so a negative
        // short arrives as a negative int.
        bufferMapper.setUnsignedValue("settings_major_id", 0, majorId);
        bufferMapper.setUnsignedValue("settings_minor_id", 0, minorId);
    }

    @Override
    public void set_staticParam_frame_version(final short frameVersion) {
        // The version is stored in the setting named settings_version.
        bufferMapper.setUnsignedValue("settings_version", 0, frameVersion);
    }
}
