/*
 * Curves are defined once, each by its index, from arrays of depths and slopes. Each timeslot then
 * picks one curve with set_dynamicParam_dacd_curve_id and sets its own enable flag, dB offset and
 * synchronized mode.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * TCG (DAC) curves and their use per timeslot.
 */
public interface IChunkDACSetter
{
	public void set_dac_curve(int curveIdx, double[] depths, double[] slopes);

	public void set_dynamicParam_dacd_curve_id(int timeslot, int curveId);

	public void set_dynamicParam_dacd_e(int timeslot, boolean enabled);

	public void set_dynamicParam_dacd_offset(int timeslot, double offsetDb);

	public void set_dynamicParam_dacd_mode(int timeslot, boolean isSynchronized);
}
