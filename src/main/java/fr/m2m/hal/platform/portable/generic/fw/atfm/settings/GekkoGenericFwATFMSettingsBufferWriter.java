/*
 * Fills the ATFM firmware's settings buffer through a set of chunk setters, each writing its own
 * fields. The constructor builds every setter once over the single buffer mapper support passed
 * in, so they all write the same buffer. The interface methods only forward their arguments to the
 * setter that owns the field. The per-channel gain methods are the only ones that write the mapper
 * directly: they convert dB into the field's encoding, then set a named value at the channel's
 * repetition. IChunkTFMSetter is not among the implemented interfaces, so only two of its methods
 * are exposed.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkAcquisitionTriggerSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.ChunkTFMSetter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.IChunkTFMSetter;

/**
 * Settings buffer writer of the ATFM firmware: one timeslot per active emission channel, and the
 * gains written per emission channel (group atfm_gain of settings.csv, one repetition per PA
 * channel). Every other setting goes to the chunk setter that owns it.
 */
public class GekkoGenericFwATFMSettingsBufferWriter extends AGenericFwGenericSettingsBufferWriter implements
		IChunkFrameIdSetter, IChunkFrameSizeSetter, IChunkBlockSelectSetter, IChunkSalvoInfoSetter, IChunkTriggerSetter,
		IChunkCoderSetter, IChunkCalibrationPASetter, IChunkDigitizationPASetter, IChunkTransducerCalibrationPASetter,
		IChunkTransducerCalibrationConvSetter {

	/**
	 * Digital gain coefficient of 0 dB, and its ceiling.
	 */
	private static final int COEFF_GN = 1 << 10;
	/**
	 * The ceiling is 2^24 = 16777216, which 1024 x 10^(g/20) reaches at about 84.3 dB, since
	 * 10^(84.29/20) is 16384. Any higher gain writes this ceiling.
	 */
	private static final int COEFF_MAX = 1 << 24;

	/**
	 * Each setter below is created in the constructor and is final, so none is ever null or
	 * replaced after construction succeeds.
	 */
	private final IChunkFrameIdSetter chunkFrameIdSetter;
	private final IChunkFrameSizeSetter chunkFrameSizeSetter;
	private final IChunkBlockSelectSetter chunkBlockSelectSetter;
	private final IChunkSalvoInfoSetter chunkSalvoInfoSetter;
	private final IChunkTriggerSetter chunkTriggerSetter;
	private final IChunkCoderSetter chunkCoderSetter;
	private final IChunkCalibrationPASetter chunkCalibrationPASetter;
	private final IChunkDigitizationPASetter chunkDigitizationPASetter;
	private final IChunkTransducerCalibrationPASetter chunkTransducerCalibrationPASetter;
	private final IChunkTransducerCalibrationConvSetter chunkTransducerCalibrationConvSetter;
	/**
	 * This field is kept apart from the setters above because the class does not implement
	 * IChunkTFMSetter; only the two methods written out below reach it.
	 */
	private final IChunkTFMSetter chunkTFMSetter;

	/**
	 * paType reaches the ATFM digitization setter and the TFM setter. fwProperties reaches only
	 * the frame size setter. platformProperties goes to the superclass and to those same two
	 * paType-aware setters.
	 */
	public GekkoGenericFwATFMSettingsBufferWriter(final IPlatformProperties platformProperties,
												  final IGenericFwATFMProperties fwProperties,
												  final IBufferMapperSupport bufferMapperSupport,
												  final Tools.EPAType paType) {
		// Java requires super to run first; the superclass receives the same mapper support that
		// every setter below is built on.
		super(platformProperties, bufferMapperSupport);
		chunkFrameIdSetter = new ChunkFrameIdSetter(bufferMapperSupport);
		chunkFrameSizeSetter = new ChunkFrameSizeSetter(bufferMapperSupport, fwProperties);
		chunkBlockSelectSetter = new ChunkBlockSelectSetter(bufferMapperSupport);
		chunkSalvoInfoSetter = new ChunkSalvoInfoSetter(bufferMapperSupport);
		chunkTriggerSetter = new ChunkAcquisitionTriggerSetter(bufferMapperSupport);
		chunkCoderSetter = new ChunkCoderSetter(bufferMapperSupport);
		chunkCalibrationPASetter = new ChunkCalibrationPASetter(bufferMapperSupport);
		// Like the TFM setter below, this digitization setter needs the platform properties and
		// paType; the other setters take only the mapper.
		chunkDigitizationPASetter = new ATFMChunkDigitizationPASetter(platformProperties, bufferMapperSupport, paType);
		chunkTransducerCalibrationPASetter = new ChunkTransducerCalibrationPASetter(bufferMapperSupport);
		chunkTransducerCalibrationConvSetter = new ChunkTransducerCalibrationConvSetter(bufferMapperSupport);
		chunkTFMSetter = new ChunkTFMSetter(bufferMapperSupport, paType, platformProperties);
	}

	// Gains, per emission channel

	public void set_dynamicParam_daca_offset(final int channel, final double analogGainDb) {
		// The field is signed, so a negative analog gain in dB stays negative. The dB value is
		// first passed to the mapper's round with 0.1 as its step argument, then written at the
		// channel's repetition of daca_offset.
		getBufferMapperSupport().setSignedValue("daca_offset", channel, getBufferMapperSupport().round(analogGainDb, 0.1));
	}

	public void set_dynamicParam_dg_gain_m_value(final int channel, final double gainDb) {
		// Writes the digital M gain as a linear coefficient from getGainNumCoeff. For example, 6
		// dB gives 1024 x 1.9953 + 0.5 = 2043.65, written as 2043, and -6 dB gives 513.
		getBufferMapperSupport().setUnsignedValue("dg_gain_m_value", channel, getGainNumCoeff(gainDb));
	}

	public void set_dynamicParam_dg_gain_ajust_m_value(final int channel, final double gainDb) {
		// Uses the same encoding as the M gain but writes its own field, dg_gain_ajust_m_value;
		// for example, 20 dB writes 10240.
		getBufferMapperSupport().setUnsignedValue("dg_gain_ajust_m_value", channel, getGainNumCoeff(gainDb));
	}

	public void set_dynamicParam_dg_gain_w_value(final int channel, final double gainDb) {
		// This is the W counterpart of the M gain. The four dg fields are written unsigned, which
		// the encoding allows because getGainNumCoeff never returns a negative number.
		getBufferMapperSupport().setUnsignedValue("dg_gain_w_value", channel, getGainNumCoeff(gainDb));
	}

	public void set_dynamicParam_dg_gain_ajust_w_value(final int channel, final double gainDb) {
		// This is the adjustment of the W gain. Like the other three, any gain from about 84.3 dB
		// upward writes the ceiling 16777216.
		getBufferMapperSupport().setUnsignedValue("dg_gain_ajust_w_value", channel, getGainNumCoeff(gainDb));
	}

	/**
	 * Linear gain, 1024 for 0 dB, capped at 2^24.
	 */
	private static int getGainNumCoeff(final double gainDb) {
		// The product is never negative, so adding 0.5 before the int cast rounds half up: 0 dB
		// gives 1024.5, cast to 1024. Below about -66.2 dB the result rounds to 0. An infinite pow
		// result casts to Integer.MAX_VALUE and is then capped, and NaN casts to 0.
		return Math.min((int) (COEFF_GN * Math.pow(10, gainDb / 20) + 0.5), COEFF_MAX);
	}

	// TFM reception of the timeslots

	public void set_dynamicParam_fb_lossless_tfm_select(final int timeslot, final int value) {
		// Forwards the per-timeslot select value unchanged to the TFM setter, which was built with
		// paType and the platform properties.
		chunkTFMSetter.set_dynamicParam_fb_lossless_tfm_select(timeslot, value);
	}

	public void set_dynamicParam_ftp_rx_activ_ch(final int timeslot, final int channel, final boolean active) {
		// Forwards each timeslot and channel flag to the same TFM setter; no check is made here.
		chunkTFMSetter.set_dynamicParam_ftp_rx_activ_ch(timeslot, channel, active);
	}

	@Override
	public void set_staticParam_settings_id(final short majorId, final short minorId) {
		// The settings id and the frame version below both go to the frame id setter, which is
		// built from the mapper alone.
		chunkFrameIdSetter.set_staticParam_settings_id(majorId, minorId);
	}

	@Override
	public void set_staticParam_frame_version(final short frameVersion) {
		chunkFrameIdSetter.set_staticParam_frame_version(frameVersion);
	}

	@Override
	public void set_staticParam_size_frame_lossless(final int size) {
		// The sizes and addresses of the lossless frame, shot and footer all go to the frame size
		// setter, the only setter given the firmware properties.
		chunkFrameSizeSetter.set_staticParam_size_frame_lossless(size);
	}

	@Override
	public void set_staticParam_addr_shot_lossless(final int address) {
		chunkFrameSizeSetter.set_staticParam_addr_shot_lossless(address);
	}

	@Override
	public void set_staticParam_size_shot_lossless(final int size) {
		chunkFrameSizeSetter.set_staticParam_size_shot_lossless(size);
	}

	@Override
	public void set_staticParam_addr_footer_lossless(final int address) {
		chunkFrameSizeSetter.set_staticParam_addr_footer_lossless(address);
	}

	@Override
	public void set_staticParam_size_footer_lossless(final int size) {
		chunkFrameSizeSetter.set_staticParam_size_footer_lossless(size);
	}

	@Override
	public void set_staticParam_fb_lossless_block_select(final boolean shotBlockSelected) {
		// A single flag selects the shot block. It goes to the block select setter, which no other
		// method here uses.
		chunkBlockSelectSetter.set_staticParam_fb_lossless_block_select(shotBlockSelected);
	}

	@Override
	public void set_staticParam_indice_time_slot_max_rafale(final int salvo, final int lastTimeslot) {
		// Per salvo, this records the index of its last timeslot; the active salvo count below
		// goes to the same salvo info setter.
		chunkSalvoInfoSetter.set_staticParam_indice_time_slot_max_rafale(salvo, lastTimeslot);
	}

	@Override
	public void set_staticParam_rafales_actives_qty(final int count) {
		chunkSalvoInfoSetter.set_staticParam_rafales_actives_qty(count);
	}

	@Override
	public void set_staticParam_sq_acq_mode(final Sq_acq_mode mode) {
		// The acquisition mode, both soft timer periods, the coder top count and coder inhibition
		// all go to the trigger setter, a ChunkAcquisitionTriggerSetter.
		chunkTriggerSetter.set_staticParam_sq_acq_mode(mode);
	}

	@Override
	public void set_staticParam_c_timer_soft(final int period) {
		chunkTriggerSetter.set_staticParam_c_timer_soft(period);
	}

	@Override
	public void set_staticParam_c_timer_soft_visualization(final int period) {
		chunkTriggerSetter.set_staticParam_c_timer_soft_visualization(period);
	}

	@Override
	public void set_staticParam_c_cnt_top_coder(final int value) {
		chunkTriggerSetter.set_staticParam_c_cnt_top_coder(value);
	}

	@Override
	public void set_staticParam_codeur_inhib_actif(final boolean enabled) {
		chunkTriggerSetter.set_staticParam_codeur_inhib_actif(enabled);
	}

	@Override
	public void set_staticParam_c_state_coder_quadratureMode(final int coderIdx, final boolean quadrature) {
		// Everything from here to the coder simulation is keyed by coder index or is a global
		// coder flag, and all of it goes to the coder setter.
		chunkCoderSetter.set_staticParam_c_state_coder_quadratureMode(coderIdx, quadrature);
	}

	@Override
	public void set_staticParam_c_state_coder_inputAB_inversion(final int coderIdx, final boolean inverted) {
		chunkCoderSetter.set_staticParam_c_state_coder_inputAB_inversion(coderIdx, inverted);
	}

	@Override
	public void set_staticParam_c_state_coder_invert(final int coderIdx, final boolean inverted) {
		chunkCoderSetter.set_staticParam_c_state_coder_invert(coderIdx, inverted);
	}

	@Override
	public void set_staticParam_inout_mux(final boolean input1, final boolean input2) {
		// The two input mux flags are passed together in one call.
		chunkCoderSetter.set_staticParam_inout_mux(input1, input2);
	}

	@Override
	public void set_staticParam_rollscan_enable(final boolean enabled) {
		chunkCoderSetter.set_staticParam_rollscan_enable(enabled);
	}

	@Override
	public void set_staticParam_rollscan_press_duration(final int duration) {
		chunkCoderSetter.set_staticParam_rollscan_press_duration(duration);
	}

	@Override
	public void set_staticParam_rollscan_en_raz(final int mask) {
		chunkCoderSetter.set_staticParam_rollscan_en_raz(mask);
	}

	@Override
	public void set_staticParm_c_mux_coder(final int coderIdx, final boolean simulated) {
		// The name is spelled "Parm" as in its interface; renaming it here alone would stop it
		// from overriding and break the build under @Override.
		chunkCoderSetter.set_staticParm_c_mux_coder(coderIdx, simulated);
	}

	@Override
	public void set_staticParam_c_simu_d(final int coderIdx, final boolean forward) {
		chunkCoderSetter.set_staticParam_c_simu_d(coderIdx, forward);
	}

	@Override
	public void set_staticParam_c_simu_v(final int coderIdx, final double frequency) {
		// The simulated coder frequency is passed as a double; converting it to the field is left
		// to the coder setter.
		chunkCoderSetter.set_staticParam_c_simu_v(coderIdx, frequency);
	}

	@Override
	public void set_staticParam_pa_gain_value(final int index, final int value) {
		// PA gain linearization values are set one index at a time.
		// count_staticParam_pa_gain_values reports the count from the same calibration setter, so
		// a caller can bound its loop with it.
		chunkCalibrationPASetter.set_staticParam_pa_gain_value(index, value);
	}

	@Override
	public int count_staticParam_pa_gain_values() {
		return chunkCalibrationPASetter.count_staticParam_pa_gain_values();
	}

	@Override
	public void set_staticParam_cg_gain_channel_ch(final int hwChannel, final double balancingGain) {
		// Balancing gains are keyed by hardware channel. PA channels go to the PA transducer
		// calibration setter, and conventional channels, below, go to the conv setter.
		chunkTransducerCalibrationPASetter.set_staticParam_cg_gain_channel_ch(hwChannel, balancingGain);
	}

	@Override
	public void set_staticParam_cg_gain_channel_conv(final int hwChannel, final double balancingGain) {
		chunkTransducerCalibrationConvSetter.set_staticParam_cg_gain_channel_conv(hwChannel, balancingGain);
	}

	@Override
	public void set_dynamicParam_sum_active_ch(final int timeslot, final int channel, final boolean active) {
		// From here to the end, per-timeslot and PA digitization settings go to the ATFM
		// digitization setter.
		chunkDigitizationPASetter.set_dynamicParam_sum_active_ch(timeslot, channel, active);
	}

	@Override
	public void set_dynamicParam_pg_activ_ch(final int timeslot, final int channel, final boolean active) {
		chunkDigitizationPASetter.set_dynamicParam_pg_activ_ch(timeslot, channel, active);
	}

	@Override
	public void set_dynamicParam_loisRetardEmission_pa(final int timeslot, final int channel, final double delay) {
		// The emission delay law is set per timeslot and channel, while the pulse width below is
		// set once per timeslot.
		chunkDigitizationPASetter.set_dynamicParam_loisRetardEmission_pa(timeslot, channel, delay);
	}

	@Override
	public void set_dynamicParam_pg_pulse_width_pa(final int timeslot, final double width) {
		chunkDigitizationPASetter.set_dynamicParam_pg_pulse_width_pa(timeslot, width);
	}

	@Override
	public void set_dynamicParam_st_reception_delay_ch(final int timeslot, final int channel, final double delay,
													   final double unit) {
		// The delay comes with its unit. The raw getter below reads the encoded value back from
		// the same setter.
		chunkDigitizationPASetter.set_dynamicParam_st_reception_delay_ch(timeslot, channel, delay, unit);
	}

	@Override
	public int get_dynamicParam_st_reception_delay_ch_raw(final int timeslot, final int channel) {
		return chunkDigitizationPASetter.get_dynamicParam_st_reception_delay_ch_raw(timeslot, channel);
	}

	@Override
	public void set_dynamicParam_st_reception_start_focus_raw(final int timeslot, final int startFocus) {
		// The start focus is given raw, so no unit conversion applies on this path.
		chunkDigitizationPASetter.set_dynamicParam_st_reception_start_focus_raw(timeslot, startFocus);
	}

	@Override
	public void set_dynamicParam_sq_digit_delay(final int timeslot, final double delay, final double samplingFrequency) {
		// Both this delay and the pipe delay below carry the sampling frequency along with the
		// delay.
		chunkDigitizationPASetter.set_dynamicParam_sq_digit_delay(timeslot, delay, samplingFrequency);
	}

	@Override
	public void set_dynamicParam_pa_pipe_delay(final int timeslot, final double delay, final double samplingFrequency) {
		chunkDigitizationPASetter.set_dynamicParam_pa_pipe_delay(timeslot, delay, samplingFrequency);
	}

	@Override
	public void set_dynamicParam_sq_digit_depth(final int timeslot, final int depth) {
		chunkDigitizationPASetter.set_dynamicParam_sq_digit_depth(timeslot, depth);
	}

	@Override
	public void set_dynamicParam_sq_prf_value(final int timeslot, final double prf) {
		chunkDigitizationPASetter.set_dynamicParam_sq_prf_value(timeslot, prf);
	}

	@Override
	public void set_dynamicParam_sum_aperture(final int timeslot, final int aperture) {
		// The aperture is an int count per timeslot, next to the per-channel sum flags above.
		chunkDigitizationPASetter.set_dynamicParam_sum_aperture(timeslot, aperture);
	}

	@Override
	public void set_staticParam_sq_time_slot_number(final int count) {
		// The timeslot count, the pulse voltage of each pulser group and the PA sampling frequency
		// are static settings on the same digitization setter.
		chunkDigitizationPASetter.set_staticParam_sq_time_slot_number(count);
	}

	@Override
	public void set_staticParam_hv_pulse_voltage_pa(final int group, final int voltage) {
		// The voltage is an int per pulser group, whereas the delays above are doubles.
		chunkDigitizationPASetter.set_staticParam_hv_pulse_voltage_pa(group, voltage);
	}

	@Override
	public void set_staticParam_gl_sampling_pa(final double samplingFrequency) {
		chunkDigitizationPASetter.set_staticParam_gl_sampling_pa(samplingFrequency);
	}

	@Override
	public void set_staticOrDynamicParam_iir_e(final int index, final boolean enabled) {
		// The IIR enable flag is indexed and named static or dynamic; like the rest, it is
		// forwarded unchanged to the digitization setter.
		chunkDigitizationPASetter.set_staticOrDynamicParam_iir_e(index, enabled);
	}
}
