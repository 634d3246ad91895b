/*
 * Reports how many linearization entries a channel group holds and writes one entry at a time,
 * addressed by group and index.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Conventional gain linearization table of the hardware calibration, one per channel group.
 */
public interface IChunkCalibrationConvSetter
{
	public int count_staticParam_conv_gain_values(int groupId);

	public void set_staticParam_conv_gain_value(int groupId, int index, int value);
}
