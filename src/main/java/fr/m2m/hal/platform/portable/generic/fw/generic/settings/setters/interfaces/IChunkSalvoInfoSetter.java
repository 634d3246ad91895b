/*
 * Declares where each salvo ends in the timeslot sequence and how many salvos are active. The
 * implementation appends the 1-based salvo number to the buffer field name.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Salvo ("rafale") boundaries in the timeslot sequence.
 */
public interface IChunkSalvoInfoSetter
{
	/**
	 * @param salvo 1-based salvo number
	 * @param lastTimeslot index of the last timeslot of the salvo in the frame
	 */
	public void set_staticParam_indice_time_slot_max_rafale(int salvo, int lastTimeslot);

	public void set_staticParam_rafales_actives_qty(int count);
}
