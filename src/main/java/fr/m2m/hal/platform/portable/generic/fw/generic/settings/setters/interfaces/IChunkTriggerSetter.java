/*
 * Selects what triggers an acquisition. It also sets the software timer periods for acquisition
 * and for visualization, the coder count value for each trigger, and whether coder inhibition is
 * on.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Acquisition trigger: timer, coder or external input.
 */
public interface IChunkTriggerSetter
{
	/**
	 * Trigger source of the acquisition.
	 */
	public enum Sq_acq_mode
	{
		AUCUN, CODEUR1, CODEUR2, CODEUR3, TIMER_SOFT, TRIGGER_IN, SYNCHRO_IN, RS232
	}

	public void set_staticParam_sq_acq_mode(Sq_acq_mode mode);

	public void set_staticParam_c_timer_soft(int period);

	public void set_staticParam_c_timer_soft_visualization(int period);

	public void set_staticParam_c_cnt_top_coder(int value);

	public void set_staticParam_codeur_inhib_actif(boolean enabled);
}
