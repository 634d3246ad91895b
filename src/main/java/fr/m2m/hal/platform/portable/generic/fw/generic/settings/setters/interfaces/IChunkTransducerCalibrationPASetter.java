/*
 * Holds a single setter, for the balancing gain of one PA element of the probe, given in dB.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkTransducerCalibrationPASetter
{
	/**
	 * Balancing gain (dB) of one PA element of the probe calibration.
	 */
	public void set_staticParam_cg_gain_channel_ch(int hwChannel, double balancingGain);
}
