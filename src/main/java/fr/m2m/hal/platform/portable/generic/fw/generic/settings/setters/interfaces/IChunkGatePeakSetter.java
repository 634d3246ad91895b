/*
 * Peak gate settings are addressed by a timeslot and a 0-based slot. Each slot carries a gate id,
 * a mode, a start depth and a width, low and high thresholds, a filtering duration and a sync
 * source slot.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Peak (hardware) gates: per timeslot, per gate slot (0-based).
 */
public interface IChunkGatePeakSetter
{
	/**
	 * Threshold sign: absolute value, negative or positive half-wave.
	 */
	public enum TypeSeuil
	{
		ABSOLUE, NEGATIF, POSITIF
	}

	/**
	 * Echo retained in the gate.
	 */
	public enum TypeDetection
	{
		ECHOMAX, ECHOMAXTHRESHOLDCROSSING, FIRSTECHO, FIRSTECHOTHRESHOLDCROSSING, LASTECHO
	}

	public void set_dynamicParam_hg_gate_id(int timeslot, int slot, int gateId);

	/**
	 * All the mode options of one slot are set in a single call: synchronization, flag, threshold
	 * sign, detection kind and activation.
	 */
	public void set_dynamicParam_hg_gate_mode(int timeslot, int slot, boolean isSynchronized, boolean flag, TypeSeuil typeSeuil,
											  TypeDetection typeDetection, boolean active);

	public void set_dynamicParam_hg_gate_start_depth(int timeslot, int slot, int start);

	public void set_dynamicParam_hg_gate_width(int timeslot, int slot, int width);

	public void set_dynamicParam_hg_gate_threshold_low(int timeslot, int slot, int threshold);

	public void set_dynamicParam_hg_gate_threshold_high(int timeslot, int slot, int threshold);

	public void set_dynamicParam_hg_gate_dt_filtrage(int timeslot, int slot, int duration);

	/**
	 * Names the slot that this slot synchronizes on. It goes with the isSynchronized argument of
	 * set_dynamicParam_hg_gate_mode.
	 */
	public void set_dynamicParam_hg_gate_sync_src(int timeslot, int slot, int sourceSlot);
}
