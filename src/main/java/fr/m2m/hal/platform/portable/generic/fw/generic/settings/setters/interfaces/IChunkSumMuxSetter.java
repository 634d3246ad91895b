/*
 * Declares a setter that sets sum_mux_pc for a paParam to a Voie_remontee value.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkSumMuxSetter
{
	public enum Voie_remontee
	{
		PA, CV1, CV2, CV3, CV4
	}

	public void set_dynamicParam_sum_mux_pc(int paParam, Voie_remontee voie);
}
