package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Setters for the phase array path. Dynamic setters take the parameter set index first. Static
 * setters apply globally, except the pulse voltage, which also takes a parameter set index.
 */
public interface IChunkDigitizationPASetter
{
	/**
	 * Set the value of the DynamicParam fields for the Phase Array path
	 * 
	 * @param channelId the channel number
	 * @param value     the values
	 */
	public void set_dynamicParam_sum_active_ch(int paramDigit, int channelId, boolean value);

	/**
	 * set the excitation of the given channel in the imaging settings
	 * 
	 * @param channelId the channelId
	 * @param value     the excitation on or off
	 */
	public void set_dynamicParam_pg_activ_ch(int paramDigit, int channelId, boolean value);

	/**
	 * Set the value of the DynamicParam fields for the Phase Array path
	 * 
	 * @param channelId          the channel number
	 * @param loisRetardEmission the loi Retard Emission
	 */
	public void set_dynamicParam_loisRetardEmission_pa(int paramDigit, int channelId, double loisRetardEmission);

	public void set_dynamicParam_pg_pulse_width_pa(int paParam, double pwidth);

	/** set the reception delay and the reception delta of the delay of a system reception channel for imaging bashing settings */
	public void set_dynamicParam_st_reception_delay_ch(int paParam, int channel, double delay, double delta);

	/**
	 * Reads back the stored reception delay of one channel as an int. The setter instead takes the
	 * delay and its delta as doubles, so the two forms are not the same value.
	 */
	public int get_dynamicParam_st_reception_delay_ch_raw(int paParam, int channel);

	/**
	 * Takes the start focus directly as a raw int, unlike the double-valued delay setters next to
	 * it.
	 */
	public void set_dynamicParam_st_reception_start_focus_raw(int paParam, int startFocus);

	public void set_dynamicParam_sq_digit_delay(int paParam, double delay, double delayPrecision);

	public void set_dynamicParam_pa_pipe_delay(int paParam, double delay, double delayInRx);

	public void set_dynamicParam_sq_digit_depth(int paParam, int value);

	public void set_dynamicParam_sq_prf_value(int paParam, double prfvalue);

	public void set_dynamicParam_sum_aperture(int paParam, int aperture);

	/** ************** Setter of Static Param ****** */
	public void set_staticParam_sq_time_slot_number(int nbSlotTemp);

	public void set_staticParam_hv_pulse_voltage_pa(int paParam, int pulseVoltage);

	public void set_staticParam_gl_sampling_pa(double paSamplingFrequency);

	/**
	 * Set the value of the DynamicParam or staticParam fields
	 * 
	 * @param paParam_or_setting indicate if the param are static or dynamic
	 * @param enable             indicate if the field are enable in the Phase Array path
	 */
	public void set_staticOrDynamicParam_iir_e(int paParam_or_setting, boolean enable);
}
