/*
 * Writes the PA linearization table one entry at a time and reports how many entries it holds.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * PA gain linearization table of the hardware calibration.
 */
public interface IChunkCalibrationPASetter
{
	public void set_staticParam_pa_gain_value(int index, int value);

	public int count_staticParam_pa_gain_values();
}
