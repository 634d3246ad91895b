/*
 * Declares gain setters: PA and conventional gains for a bash number, and a per-channel
 * adjustment.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkGainSetter
{
	public void set_dynamicParam_gain(boolean differential, boolean inImg, int nBashNum, double gainPa, double gainConv);

	public void set_dynamicParam_dg_gain_ajust_value(boolean enabled, int channel, double dgGain);

}
