/*
 * Holds a single setter, for the balancing gain of one conventional channel of the probe, given in
 * dB.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkTransducerCalibrationConvSetter
{
	/**
	 * Balancing gain (dB) of one conventional channel of the probe calibration.
	 */
	public void set_staticParam_cg_gain_channel_conv(int hwChannel, double balancingGain);
}
