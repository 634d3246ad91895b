/*
 * Signal gates output A-scan windows. Each timeslot and slot pair takes a gate id, an enable flag
 * and a sync mode, a decimation factor, a start depth, a window width, and a result width that is
 * set apart from the window width.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Signal (A-scan window) gates: per timeslot, per gate slot (0-based).
 */
public interface IChunkGateSignalSetter
{
	public void set_dynamicParam_w_id(int timeslot, int slot, int gateId);

	public void set_dynamicParam_w_mode(int timeslot, int slot, boolean enabled, boolean isSynchronized);

	public void set_dynamicParam_w_dec_factor(int timeslot, int slot, int decimation);

	public void set_dynamicParam_w_start_depth(int timeslot, int slot, int start);

	public void set_dynamicParam_w_width(int timeslot, int slot, int width);

	public void set_dynamicParam_w_result_width(int timeslot, int slot, int width);
}
