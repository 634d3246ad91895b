/*
 * For each timeslot, sets how many gates are streamed and a mask that selects which gates go into
 * the lossless frame.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Gates streamed in the lossless frame, per timeslot.
 */
public interface IChunkGateGeneralSetter
{
	public void set_dynamicParam_gate_number_stream(int timeslot, int count);

	public void set_dynamicParam_fb_lossless_gate_select(int timeslot, int mask);
}
