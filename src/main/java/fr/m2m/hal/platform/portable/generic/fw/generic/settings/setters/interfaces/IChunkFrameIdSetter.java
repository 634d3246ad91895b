/*
 * Sets the identifiers the device stamps into frames: a major and a minor settings id, and a frame
 * version, each given as a short.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Identification stamped by the device into every frame header.
 */
public interface IChunkFrameIdSetter
{
	public void set_staticParam_settings_id(short majorId, short minorId);

	public void set_staticParam_frame_version(short frameVersion);
}
