/*
 * Adds one setter to the inherited gain setters: the TFM data scale factor, given in dB for each
 * timeslot.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * TFM gain chain: analog gain, digital adjustment and TFM data scale factor, per timeslot.
 */
public interface IChunkGainTFMSetter extends IChunkGainSetter
{
	public void set_dynamicParam_tfm_data_scale_factor(int timeslot, double gainDb);
}
