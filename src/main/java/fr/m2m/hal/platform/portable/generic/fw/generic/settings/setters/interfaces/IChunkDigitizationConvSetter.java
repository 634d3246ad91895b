package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Setters for the conventional path. The static setters take no parameter set index and apply
 * globally, while the dynamic setters take paParam first and then a channel where one applies.
 */
public interface IChunkDigitizationConvSetter
{

	public void set_staticParam_hv_pulse_voltage_conv(int emVoltage, int rxVoltage);

	public void set_staticParam_gl_sampling_cv(int voie, double fe);

	/**
	 * Set the value of the DynamicParam fields for the conventional path
	 * 
	 * @param channelId the channel number
	 * @param value     the values
	 */
	public void set_dynamicParam_pg_conv_activ_ch(int paParam, int channelId, boolean value);

	public void set_dynamicParam_pg_pulse_width_conv(int paParam, int channelId, double pwidth);

	public void set_dynamicParam_loisRetardEmission_cv(int paParam, int channelId, double loisRetardEmission);

	public void set_dynamicParam_conv_pipe_delay(int paParam, double delay, double max);

	public void set_staticParam_conv_attenuator(int bit, boolean on_off);

	/**
	 * Set the value of the StaticParam fields for the conventional path
	 * 
	 * @param enable indicate if the VCAs of the conventional path are enable
	 */
	public void set_staticParam_conv_enable_vca(boolean enable);
}
