/*
 * Fills a settings buffer, mapped by parameter name, by forwarding each named setter to one of
 * eighteen chunk setter objects. The constructor builds all eighteen around the same
 * IBufferMapperSupport, so every write lands in one shared buffer and every setter call must come
 * after construction. The PA digitization setter comes from an overridable factory method, so a
 * subclass can swap that one collaborator. A few parameters have no chunk setter: the multiplexer
 * selection, averaging, FIR, sum_em and saturation-enable fields are written here by name through
 * the bufferMapperSupport helpers at the end of the class.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkAcquisitionTriggerSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFMCSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGainSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGatePeakSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFMCSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSumMuxSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

public abstract class GekkoGenericFwGenericSettingsBufferWriter extends AGenericFwGenericSettingsBufferWriter implements IGekkoGenericFwGenericSettingsBufferWriter {

    /**
     * Number of FIR coefficient fields per coefficient set: set_fir_coeffs and clear_fir_coeffs
     * both loop exactly this many times, writing fir_set_coeff1 through fir_set_coeff64, so a
     * coefficient array must hold at least 64 entries.
     */
    public static final int NB_COEFFS_FIR = 64;

    /**
     * Each setter below handles one group of parameters; all are final and assigned once in the
     * constructor, and each receives the same bufferMapperSupport, so the groups write into one
     * buffer rather than separate copies.
     */
    private final IChunkFrameIdSetter chunkFrameIdSetter;
    private final IChunkFrameSizeSetter chunkFrameSizeSetter;
    /**
     * Typed by the IChunkTriggerSetter interface but always holding a
     * ChunkAcquisitionTriggerSetter built in the constructor.
     */
    private final IChunkTriggerSetter chunkAcquisitionTriggerSetter;
    /**
     * Holds whatever createChunkDigitizationPASetter returned, so the PA digitization calls below
     * reach a subclass-supplied implementation if that method is overridden.
     */
    private final IChunkDigitizationPASetter chunkDigitizationSetter;
    private final IChunkSalvoInfoSetter chunkSalvoInfoSetter;
    private final IChunkDACSetter chunkDACSetter;
    private final IChunkBlockSelectSetter chunkBlockSelectSetter;
    private final IChunkCoderSetter chunkCoderSetter;
    private final IChunkTransducerCalibrationPASetter chunkTransducerCalibrationPASetter;
    private final IChunkCalibrationPASetter chunkCalibrationPASetter;
    private final IChunkFMCSetter chunkFMCSetter;
    private final IChunkGateGeneralSetter chunkGateGeneralSetter;
    private final IChunkGateSignalSetter chunkGateSignalSetter;
    private final IChunkTransducerCalibrationConvSetter chunkTransducerCalibrationConvSetter;
    private final IChunkDigitizationConvSetter chunkDigitizationConvSetter;
    private final IChunkGatePeakSetter chunkGatePeakSetter;
    private final IChunkGainSetter chunkGainSetter;
    private final IChunkCalibrationConvSetter chunkCalibrationConvSetter;

    /**
     * fwProperties reaches only the frame size and gain setters, and paType reaches only the PA
     * digitization factory; the other setters are built from bufferMapperSupport alone or with the
     * platform properties.
     */
    public GekkoGenericFwGenericSettingsBufferWriter(IPlatformProperties platformProperties,
                                                     IGekkoGenericFwGenericProperties fwProperties,
                                                     IBufferMapperSupport bufferMapperSupport,
                                                     Tools.EPAType paType) {
        // Runs first, as Java requires, so the platform properties are already stored when the
        // conv digitization setter reads them back below.
        super(platformProperties, bufferMapperSupport);

        chunkFrameIdSetter = new ChunkFrameIdSetter(bufferMapperSupport);
        chunkFrameSizeSetter = new ChunkFrameSizeSetter(bufferMapperSupport, fwProperties);
        chunkAcquisitionTriggerSetter = new ChunkAcquisitionTriggerSetter(bufferMapperSupport);
        // A virtual call made during construction: an override in a subclass runs before that
        // subclass's own field initializers, so it must build its setter only from the three
        // arguments it is given.
        chunkDigitizationSetter = createChunkDigitizationPASetter(platformProperties, bufferMapperSupport, paType);
        chunkSalvoInfoSetter = new ChunkSalvoInfoSetter(bufferMapperSupport);
        chunkDACSetter = new ChunkDACSetter(bufferMapperSupport);
        chunkBlockSelectSetter = new ChunkBlockSelectSetter(bufferMapperSupport);
        chunkCoderSetter = new ChunkCoderSetter(bufferMapperSupport);
        chunkTransducerCalibrationPASetter = new ChunkTransducerCalibrationPASetter(bufferMapperSupport);
        chunkCalibrationPASetter = new ChunkCalibrationPASetter(bufferMapperSupport);
        chunkFMCSetter = new ChunkFMCSetter(bufferMapperSupport);
        chunkGateGeneralSetter = new ChunkGateGeneralSetter(bufferMapperSupport);
        chunkGateSignalSetter = new ChunkGateSignalSetter(bufferMapperSupport);
        chunkTransducerCalibrationConvSetter = new ChunkTransducerCalibrationConvSetter(bufferMapperSupport);
        // Reads the platform properties back through getPlatformProperties() after super has
        // received them, whereas the PA digitization setter is given the constructor argument
        // directly.
        chunkDigitizationConvSetter = new ChunkDigitizationConvSetter(getPlatformProperties(), bufferMapperSupport);
        chunkGatePeakSetter = new ChunkGatePeakSetter(bufferMapperSupport);
        chunkGainSetter = new ChunkGainSetter(bufferMapperSupport, fwProperties);
        chunkCalibrationConvSetter = new ChunkCalibrationConvSetter(bufferMapperSupport);
    }

    /**
     * Public and not final so a subclass can return a different IChunkDigitizationPASetter for the
     * given paType; the default builds a ChunkDigitizationPASetter from all three arguments.
     */
    public IChunkDigitizationPASetter createChunkDigitizationPASetter(final IPlatformProperties platformProperties,
                                                                      final IBufferMapperSupport bufferMapperSupport,
                                                                      final Tools.EPAType paType) {
        return new ChunkDigitizationPASetter(platformProperties, bufferMapperSupport, paType);
    }

    /**
     * Lossless frame, shot and footer sizes and addresses all go to the frame size setter, which
     * was built with fwProperties; the frame and shot methods are final, while the footer ones can
     * still be overridden.
     */
    @Override
    public final void set_staticParam_size_frame_lossless(final int size) {
        chunkFrameSizeSetter.set_staticParam_size_frame_lossless(size);
    }

    @Override
    public final void set_staticParam_addr_shot_lossless(final int offset) {
        chunkFrameSizeSetter.set_staticParam_addr_shot_lossless(offset);
    }

    @Override
    public final void set_staticParam_size_shot_lossless(final int size) {
        chunkFrameSizeSetter.set_staticParam_size_shot_lossless(size);
    }

    @Override
    public void set_staticParam_addr_footer_lossless(final int offset) {
        chunkFrameSizeSetter.set_staticParam_addr_footer_lossless(offset);
    }

    @Override
    public void set_staticParam_size_footer_lossless(final int size) {
        chunkFrameSizeSetter.set_staticParam_size_footer_lossless(size);
    }

    /**
     * Acquisition mode, software timer periods, coder top count and coder inhibit are all
     * forwarded unchanged to the acquisition trigger setter.
     */
    @Override
    public final void set_staticParam_sq_acq_mode(IChunkTriggerSetter.Sq_acq_mode mode) {
        chunkAcquisitionTriggerSetter.set_staticParam_sq_acq_mode(mode);
    }

    @Override
    public final void set_staticParam_c_timer_soft(int timerPeriod) {
        chunkAcquisitionTriggerSetter.set_staticParam_c_timer_soft(timerPeriod);
    }

    @Override
    public void set_staticParam_c_timer_soft_visualization(int timerPeriod) {
        chunkAcquisitionTriggerSetter.set_staticParam_c_timer_soft_visualization(timerPeriod);
    }

    @Override
    public final void set_staticParam_c_cnt_top_coder(int topValue) {
        chunkAcquisitionTriggerSetter.set_staticParam_c_cnt_top_coder(topValue);
    }

    @Override
    public void set_staticParam_codeur_inhib_actif(boolean active) {
        chunkAcquisitionTriggerSetter.set_staticParam_codeur_inhib_actif(active);
    }

    /**
     * Per-channel gain calibration for the PA path goes to the transducer calibration PA setter;
     * the conv counterpart further down uses a separate setter.
     */
    @Override
    public final void set_staticParam_cg_gain_channel_ch(int channel, double gain) {
        chunkTransducerCalibrationPASetter.set_staticParam_cg_gain_channel_ch( channel, gain);
    }

    /**
     * The per-chunk PA digitization parameters go to whichever setter the factory produced;
     * chunkIndex selects the chunk entry and the value is passed on without any conversion here.
     */
    @Override
    public final void set_dynamicParam_pg_activ_ch(int chunkIndex, int channel, boolean active) {
        chunkDigitizationSetter.set_dynamicParam_pg_activ_ch(chunkIndex, channel, active);
    }

    @Override
    public final void set_dynamicParam_loisRetardEmission_pa(int chunkIndex, int channel, double time) {
        chunkDigitizationSetter.set_dynamicParam_loisRetardEmission_pa(chunkIndex, channel, time);
    }

    @Override
    public final void set_dynamicParam_pg_pulse_width_pa(int chunkIndex, double time) {
        chunkDigitizationSetter.set_dynamicParam_pg_pulse_width_pa(chunkIndex, time);
    }

    @Override
    public final void set_dynamicParam_st_reception_start_focus_raw(int chunkIndex, int sample) {
        chunkDigitizationSetter.set_dynamicParam_st_reception_start_focus_raw(chunkIndex, sample);
    }

    /**
     * The only read among the PA digitization calls: it returns the delay as that setter holds it,
     * in raw units, for the given chunk and channel.
     */
    @Override
    public int get_dynamicParam_st_reception_delay_ch_raw(int chunkIndex, int channel) {
        return chunkDigitizationSetter.get_dynamicParam_st_reception_delay_ch_raw(chunkIndex, channel);
    }

    /**
     * The arguments are forwarded exactly in their declared types; any range handling for the
     * channel span and the time belongs to the digitization setter.
     */
    @Override
    public void set_dynamicParam_st_reception_delay_ch(int chunkIndex, int channelFirst, double channelLast, double time) {
        chunkDigitizationSetter.set_dynamicParam_st_reception_delay_ch(chunkIndex, channelFirst, channelLast, time);
    }

    @Override
    public void set_dynamicParam_sum_active_ch(int chunkIndex, int channel, boolean active) {
        chunkDigitizationSetter.set_dynamicParam_sum_active_ch(chunkIndex, channel, active);
    }

    /**
     * The first and last time values are passed through as a pair; this class does not order or
     * check them.
     */
    @Override
    public final void set_dynamicParam_sq_digit_delay(int chunkIndex, double timeFirst, double timeLast) {
        chunkDigitizationSetter.set_dynamicParam_sq_digit_delay(chunkIndex, timeFirst, timeLast);
    }

    @Override
    public final void set_dynamicParam_pa_pipe_delay(int chunkIndex, double timeFirst, double timeLast) {
        chunkDigitizationSetter.set_dynamicParam_pa_pipe_delay(chunkIndex, timeFirst, timeLast);
    }

    @Override
    public final void set_dynamicParam_sq_digit_depth(int chunkIndex, int depth) {
        chunkDigitizationSetter.set_dynamicParam_sq_digit_depth(chunkIndex, depth);
    }

    @Override
    public final void set_dynamicParam_sq_prf_value(int chunkIndex, double time) {
        chunkDigitizationSetter.set_dynamicParam_sq_prf_value(chunkIndex, time);
    }

    @Override
    public final void set_dynamicParam_sum_aperture(int chunkIndex, int aperture) {
        chunkDigitizationSetter.set_dynamicParam_sum_aperture(chunkIndex, aperture);
    }

    /**
     * These PA digitization parameters carry no chunk index, unlike the dynamic ones above, so
     * each call sets a single buffer entry or one indexed by its own argument.
     */
    @Override
    public final void set_staticParam_sq_time_slot_number(int slotNumber) {
        chunkDigitizationSetter.set_staticParam_sq_time_slot_number(slotNumber);
    }

    @Override
    public final void set_staticParam_hv_pulse_voltage_pa(int tsi, int voltage) {
        chunkDigitizationSetter.set_staticParam_hv_pulse_voltage_pa(tsi, voltage);
    }

    @Override
    public final void set_staticParam_gl_sampling_pa(double value) {
        chunkDigitizationSetter.set_staticParam_gl_sampling_pa(value);
    }

    @Override
    public void set_staticOrDynamicParam_iir_e(int chunkIndex, boolean enabled) {
        chunkDigitizationSetter.set_staticOrDynamicParam_iir_e(chunkIndex, enabled);
    }

    /**
     * The amplitude and time arrays are handed to the DAC setter as they are; that setter decides
     * how the two arrays pair up for curve dac_id.
     */
    @Override
    public void set_dac_curve(final int dac_id, double[] d_paam_dac_point_amp, double[] d_paam_dac_point_time) {
        chunkDACSetter.set_dac_curve(dac_id, d_paam_dac_point_amp, d_paam_dac_point_time);
    }

    /**
     * The DAC curve selection, enable, offset and mode calls below all address the DAC setter by
     * channel or id.
     */
    @Override
    public final void set_dynamicParam_dacd_curve_id(int ch, int value) {
        chunkDACSetter.set_dynamicParam_dacd_curve_id(ch, value);
    }

    @Override
    public void set_dynamicParam_dacd_e(int id, boolean enabled) {
        chunkDACSetter.set_dynamicParam_dacd_e(id, enabled);
    }

    @Override
    public void set_dynamicParam_dacd_offset(int ch, double d_offset) {
        chunkDACSetter.set_dynamicParam_dacd_offset(ch, d_offset);
    }

    @Override
    public void set_dynamicParam_dacd_mode(int ch, boolean dual_mode) {
        chunkDACSetter.set_dynamicParam_dacd_mode(ch, dual_mode);
    }

    /**
     * Settings id and frame version values are both routed to the frame id setter.
     */
    @Override
    public final void set_staticParam_settings_id(final short major, final short minor) {
        chunkFrameIdSetter.set_staticParam_settings_id(major, minor);
    }

    @Override
    public final void set_staticParam_frame_version(final short version) {
        chunkFrameIdSetter.set_staticParam_frame_version(version);
    }

    /**
     * Per-salvo maximum time slot index and the active salvo count both go to the salvo info
     * setter.
     */
    @Override
    public final void set_staticParam_indice_time_slot_max_rafale(int salvo, int max_slot_index) {
        chunkSalvoInfoSetter.set_staticParam_indice_time_slot_max_rafale(salvo, max_slot_index);
    }

    @Override
    public final void set_staticParam_rafales_actives_qty(int val) {
        chunkSalvoInfoSetter.set_staticParam_rafales_actives_qty(val);
    }

    /**
     * The lossless block select flag is the only parameter handled by the block select setter.
     */
    @Override
    public final void set_staticParam_fb_lossless_block_select(boolean val) {
        chunkBlockSelectSetter.set_staticParam_fb_lossless_block_select(val);
    }

    /**
     * Coder state flags, input multiplexing, rollscan options and coder simulation all go to the
     * coder setter, some indexed by chunk and some global.
     */
    @Override
    public void set_staticParam_c_state_coder_quadratureMode(int chunkIndex, boolean enabled) {
        chunkCoderSetter.set_staticParam_c_state_coder_quadratureMode(chunkIndex, enabled);
    }

    @Override
    public void set_staticParam_c_state_coder_inputAB_inversion(int chunkIndex, boolean enabled) {
        chunkCoderSetter.set_staticParam_c_state_coder_inputAB_inversion(chunkIndex, enabled);
    }

    @Override
    public void set_staticParam_c_state_coder_invert(int chunkIndex, boolean enabled) {
        chunkCoderSetter.set_staticParam_c_state_coder_invert(chunkIndex, enabled);
    }

    @Override
    public void set_staticParam_inout_mux(boolean activ, boolean fonction) {
        chunkCoderSetter.set_staticParam_inout_mux(activ, fonction);
    }

    @Override
    public void set_staticParam_rollscan_enable(boolean enabled) {
        chunkCoderSetter.set_staticParam_rollscan_enable(enabled);
    }

    @Override
    public void set_staticParam_rollscan_press_duration(int value) {
        chunkCoderSetter.set_staticParam_rollscan_press_duration(value);
    }

    @Override
    public void set_staticParam_rollscan_en_raz(int value) {
        chunkCoderSetter.set_staticParam_rollscan_en_raz(value);
    }

    @Override
    public void set_staticParm_c_mux_coder(int index, boolean enabled) {
        chunkCoderSetter.set_staticParm_c_mux_coder(index, enabled);
    }

    @Override
    public void set_staticParam_c_simu_d(int chunkIndex, boolean enabled) {
        chunkCoderSetter.set_staticParam_c_simu_d(chunkIndex, enabled);
    }

    @Override
    public void set_staticParam_c_simu_v(int chunkIndex, double voltage) {
        chunkCoderSetter.set_staticParam_c_simu_v(chunkIndex, voltage);
    }

    /**
     * PA gain calibration table: set writes one entry by index and count reports how many entries
     * the calibration setter holds, so callers can bound their index by the count.
     */
    @Override
    public void set_staticParam_pa_gain_value(int index, int value) {
        chunkCalibrationPASetter.set_staticParam_pa_gain_value(index, value);
    }

    @Override
    public int count_staticParam_pa_gain_values() {
        return chunkCalibrationPASetter.count_staticParam_pa_gain_values();
    }

    /**
     * FMC lossless address and size, virtual-source summing and per-chunk aperture go to the FMC
     * setter.
     */
    @Override
    public void set_staticParam_addr_fmc_lossless(int value) {
        chunkFMCSetter.set_staticParam_addr_fmc_lossless(value);
    }

    @Override
    public void set_staticParam_size_fmc_lossless(int value) {
        chunkFMCSetter.set_staticParam_size_fmc_lossless(value);
    }

    @Override
    public void set_staticParam_sum_vm(boolean enabled) {
        chunkFMCSetter.set_staticParam_sum_vm(enabled);
    }

    @Override
    public void set_dynamicParam_vm_aperture(int chunkIndex, int value) {
        chunkFMCSetter.set_dynamicParam_vm_aperture(chunkIndex, value);
    }

    /**
     * Gate stream count and lossless gate selection per chunk go to the general gate setter.
     */
    @Override
    public void set_dynamicParam_gate_number_stream(int chunkIndex, int value) {
        chunkGateGeneralSetter.set_dynamicParam_gate_number_stream(chunkIndex, value);
    }

    @Override
    public void set_dynamicParam_fb_lossless_gate_select(int chunkIndex, int value) {
        chunkGateGeneralSetter.set_dynamicParam_fb_lossless_gate_select(chunkIndex, value);
    }

    /**
     * Signal gate fields are addressed by chunk and by stream, and the gate signal setter places
     * them in the buffer.
     */
    @Override
    public void set_dynamicParam_w_id(int chunkIndex, int streamId, int gateId) {
        chunkGateSignalSetter.set_dynamicParam_w_id(chunkIndex, streamId, gateId);
    }

    @Override
    public void set_dynamicParam_w_mode(int chunkIndex, int streamId, boolean gateEnabled, boolean flag) {
        chunkGateSignalSetter.set_dynamicParam_w_mode(chunkIndex, streamId, gateEnabled, flag);
    }

    @Override
    public void set_dynamicParam_w_dec_factor(int chunkIndex, int streamId, int decFactor) {
        chunkGateSignalSetter.set_dynamicParam_w_dec_factor(chunkIndex, streamId, decFactor);
    }

    @Override
    public void set_dynamicParam_w_start_depth(int chunkIndex, int streamId, int startDepth) {
        chunkGateSignalSetter.set_dynamicParam_w_start_depth(chunkIndex, streamId, startDepth);
    }

    @Override
    public void set_dynamicParam_w_width(int chunkIndex, int streamId, int depth) {
        chunkGateSignalSetter.set_dynamicParam_w_width(chunkIndex, streamId, depth);
    }

    @Override
    public void set_dynamicParam_w_result_width(int chunkIndex, int streamId, int width) {
        chunkGateSignalSetter.set_dynamicParam_w_result_width(chunkIndex, streamId, width);
    }

    /**
     * Conventional-channel gain calibration goes to its own transducer calibration setter,
     * separate from the PA one above.
     */
    @Override
    public void set_staticParam_cg_gain_channel_conv(int channelFirst, double channelLast) {
        chunkTransducerCalibrationConvSetter.set_staticParam_cg_gain_channel_conv(channelFirst, channelLast);
    }

    /**
     * Conventional digitization parameters: pulse voltage, sampling, channel activation, pulse
     * width, emission delay, pipe delay, attenuator and VCA enable all go to the conv digitization
     * setter built with the stored platform properties.
     */
    @Override
    public void set_staticParam_hv_pulse_voltage_conv(int chunkIndex, int gateId) {
        chunkDigitizationConvSetter.set_staticParam_hv_pulse_voltage_conv(chunkIndex, gateId);
    }

    @Override
    public void set_staticParam_gl_sampling_cv(int sourceId, double index) {
        chunkDigitizationConvSetter.set_staticParam_gl_sampling_cv(sourceId, index);
    }

    @Override
    public void set_dynamicParam_pg_conv_activ_ch(int chunkIndex, int streamId, boolean gateEnabled) {
        chunkDigitizationConvSetter.set_dynamicParam_pg_conv_activ_ch(chunkIndex, streamId, gateEnabled);
    }

    @Override
    public void set_dynamicParam_pg_pulse_width_conv(int chunkIndex, int streamId, double startDepth) {
        chunkDigitizationConvSetter.set_dynamicParam_pg_pulse_width_conv(chunkIndex, streamId, startDepth);
    }

    @Override
    public void set_dynamicParam_loisRetardEmission_cv(int chunkIndex, int streamId, double startDepth) {
        chunkDigitizationConvSetter.set_dynamicParam_loisRetardEmission_cv(chunkIndex, streamId, startDepth);
    }

    @Override
    public void set_dynamicParam_conv_pipe_delay(int chunkIndex, double startDepth, double width) {
        chunkDigitizationConvSetter.set_dynamicParam_conv_pipe_delay(chunkIndex, startDepth, width);
    }

    @Override
    public void set_staticParam_conv_attenuator(int chunkIndex, boolean gateEnabled) {
        chunkDigitizationConvSetter.set_staticParam_conv_attenuator(chunkIndex, gateEnabled);
    }

    @Override
    public void set_staticParam_conv_enable_vca(boolean noiseReduction) {
        chunkDigitizationConvSetter.set_staticParam_conv_enable_vca(noiseReduction);
    }

    /**
     * Peak gate fields, addressed by chunk and stream, all go to the gate peak setter, including
     * the mode call with its threshold and detection enums.
     */
    @Override
    public void set_dynamicParam_hg_gate_id(int chunkIndex, int streamId, int gateId) {
        chunkGatePeakSetter.set_dynamicParam_hg_gate_id(chunkIndex, streamId, gateId);
    }

    @Override
    public void set_dynamicParam_hg_gate_mode(int chunkIndex, int streamId, boolean gateEnabled, boolean flag1, IChunkGatePeakSetter.TypeSeuil typeSeuil, IChunkGatePeakSetter.TypeDetection typeDetection, boolean flag2) {
        chunkGatePeakSetter.set_dynamicParam_hg_gate_mode(chunkIndex, streamId, gateEnabled, flag1, typeSeuil, typeDetection, flag2);
    }

    @Override
    public void set_dynamicParam_hg_gate_start_depth(int chunkIndex, int streamId, int startDepth) {
        chunkGatePeakSetter.set_dynamicParam_hg_gate_start_depth(chunkIndex, streamId, startDepth);
    }

    @Override
    public void set_dynamicParam_hg_gate_width(int chunkIndex, int streamId, int depth) {
        chunkGatePeakSetter.set_dynamicParam_hg_gate_width(chunkIndex, streamId, depth);
    }

    @Override
    public void set_dynamicParam_hg_gate_threshold_low(int chunkIndex, int streamId, int width) {
        chunkGatePeakSetter.set_dynamicParam_hg_gate_threshold_low(chunkIndex, streamId, width);
    }

    @Override
    public void set_dynamicParam_hg_gate_threshold_high(int chunkIndex, int streamId, int depth) {
        chunkGatePeakSetter.set_dynamicParam_hg_gate_threshold_high(chunkIndex, streamId, depth);
    }

    @Override
    public void set_dynamicParam_hg_gate_dt_filtrage(int chunkIndex, int streamId, int width) {
        chunkGatePeakSetter.set_dynamicParam_hg_gate_dt_filtrage(chunkIndex, streamId, width);
    }

    @Override
    public void set_dynamicParam_hg_gate_sync_src(int chunkIndex, int streamId, int depth) {
        chunkGatePeakSetter.set_dynamicParam_hg_gate_sync_src(chunkIndex, streamId, depth);
    }

    /**
     * Both gain calls go to the gain setter, which was built with fwProperties, so any
     * firmware-dependent conversion of the amplification values happens there.
     */
    @Override
    public void set_dynamicParam_gain(boolean loop, boolean after_tgc, int chunkIndex, double amplificationTGC, double amplificationUfpgaRaw) {
        chunkGainSetter.set_dynamicParam_gain(loop, after_tgc, chunkIndex, amplificationTGC, amplificationUfpgaRaw);
    }

    @Override
    public void set_dynamicParam_dg_gain_ajust_value(boolean loop, int chunkIndex, double amplificationUfpgaRaw) {
        chunkGainSetter.set_dynamicParam_dg_gain_ajust_value(loop, chunkIndex, amplificationUfpgaRaw);
    }

    /**
     * Conv gain calibration is kept per gainSettingsId: the count call gives the number of entries
     * for one id, and set writes one entry at amplificationIndex within that id.
     */
    @Override
    public int count_staticParam_conv_gain_values(int gainSettingsId) {
        return chunkCalibrationConvSetter.count_staticParam_conv_gain_values(gainSettingsId);
    }

    @Override
    public void set_staticParam_conv_gain_value(int gainSettingsId, int amplificationIndex, int amplification) {
        chunkCalibrationConvSetter.set_staticParam_conv_gain_value(gainSettingsId, amplificationIndex, amplification);
    }

    /**
     * Writes sum_mux_pc directly, with PA as 0 and CV1 to CV4 as the single bits 1, 2, 4 and 8;
     * for example CV3 stores 4. Any constant not listed writes nothing, and a null argument throws
     * NullPointerException from the enum switch.
     */
    @Override
    public void set_dynamicParam_sum_mux_pc(int chunkIndex, IChunkSumMuxSetter.Voie_remontee voie_remontee) {
        switch (voie_remontee) {
            case PA:
                setUnsignedValue("sum_mux_pc", chunkIndex, 0);
                break;
            case CV1:
                setUnsignedValue("sum_mux_pc", chunkIndex, 1);
                break;
            case CV2:
                setUnsignedValue("sum_mux_pc", chunkIndex, 2);
                break;
            case CV3:
                setUnsignedValue("sum_mux_pc", chunkIndex, 4);
                break;
            case CV4:
                setUnsignedValue("sum_mux_pc", chunkIndex, 8);
                break;
        }
    }

    /**
     * Stores avm as 1 when enabled and 0 otherwise for the given chunk.
     */
    @Override
    public void set_dynamicParam_avm(final int chunkIndex, final boolean enable) {
        setUnsignedValue("avm", chunkIndex, enable ? 1 : 0);
    }

    /**
     * The field holds the iteration count minus one, so nbr must be at least 1: 1 iteration stores
     * 0 and 4 iterations store 3.
     */
    @Override
    public void set_dynamicParam_avm_iter_nbr(final int chunkIndex, final int nbr) {
        setUnsignedValue("avm_iter_nbr", chunkIndex, nbr - 1);
    }

    /**
     * Stores the coefficient set id unchanged, with no range check here.
     */
    @Override
    public void set_dynamicParam_fir_coeff_set_id(final int chunkIndex, final int id) {
        setUnsignedValue("fir_coeff_set_id", chunkIndex, id);
    }

    /**
     * Stores fir_e as 1 when enabled and 0 otherwise.
     */
    @Override
    public void set_dynamicParam_fir_e(final int chunkIndex, final boolean enable) {
        setUnsignedValue("fir_e", chunkIndex, enable ? 1 : 0);
    }

    /**
     * Polarity is inverted for this field: enable true stores 0 and false stores 1, so a caller
     * passing the opposite meaning flips the behaviour.
     */
    @Override
    public void set_dynamicParam_fir_s(final int chunkIndex, final boolean enable) {
        setUnsignedValue("fir_s", chunkIndex, enable ? 0 : 1);
    }

    /**
     * Stores the used coefficient count raw; it is not compared with NB_COEFFS_FIR here.
     */
    @Override
    public void set_dynamicParam_fir_used_coeffs(final int chunkIndex, final int nbr) {
        setUnsignedValue("fir_used_coeffs", chunkIndex, nbr);
    }

    /**
     * Stores the multiplier value unchanged for the chunk.
     */
    @Override
    public void set_dynamicParam_fir_mult_coeff(final int chunkIndex, final int mult) {
        setUnsignedValue("fir_mult_coeff", chunkIndex, mult);
    }

    /**
     * Writes coeffs[index] into field fir_set_coeff(index+1) at entry coeffSetId as a signed
     * value, so coeffs[0] goes to fir_set_coeff1 and coeffs[63] to fir_set_coeff64. Entries past
     * 64 are ignored, and a shorter array throws ArrayIndexOutOfBoundsException after the earlier
     * fields are already written.
     */
    @Override
    public void set_fir_coeffs(final int[] coeffs, final int coeffSetId) {
        for(int index = 0; index < NB_COEFFS_FIR; index++){
            setSignedValue("fir_set_coeff" + (index+1), coeffSetId, coeffs[index]);
        }
    }

    /**
     * Zeroes the same 64 signed fields that set_fir_coeffs writes, for one coefficient set only.
     */
    @Override
    public void clear_fir_coeffs(final int coeffSetId) {
        for(int index = 0; index < NB_COEFFS_FIR; index++){
            setSignedValue("fir_set_coeff" + (index+1), coeffSetId, 0);
        }
    }

    /**
     * Uses the boolean helper, so sum_em stores 1 when enabled and 0 otherwise.
     */
    @Override
    public void set_sum_em(final int chunkIndex, final boolean enable) {
        set_boolean("sum_em", chunkIndex, enable);
    }

    /**
     * Toggles only the bit with value 4 in the shared bit_sat_en word; the private overload keeps
     * every other bit of that word as it was.
     */
    @Override
    public void set_staticParam_bit_sat_en(boolean enable) {
        set_staticParam_bit_sat_en(4, enable);
    }

    /**
     * Read-modify-write on entry 0: it reads the current word, sets or clears the mask bits and
     * writes the result back. For example, a stored 3 with mask 4 becomes 7 when enabling, and 7
     * becomes 3 when disabling.
     */
    private void set_staticParam_bit_sat_en(final int mask_enable, final boolean enable) {
        int value = getUnsignedValue("bit_sat_en", 0);
        if (enable) {
            value |= mask_enable;
        } else {
            value &= ~mask_enable;
        }
        setUnsignedValue("bit_sat_en", 0, value);
    }

    /**
     * Reads through getUnsignedParam, whose name differs from the setUnsignedValue write path; it
     * is used only by the bit_sat_en update.
     */
    private int getUnsignedValue(final String paramName, final int chunkIndex) {
        return bufferMapperSupport.getUnsignedParam(paramName, chunkIndex);
    }

    /**
     * Public so subclasses and other callers can write any named unsigned field at an index; the
     * direct-by-name methods in this class all end up here or in setSignedValue.
     */
    public void setUnsignedValue(final String paramName, final int index, final int value){
        bufferMapperSupport.setUnsignedValue(paramName, index, value);
    }

    /**
     * Signed counterpart used for the FIR coefficients, which may be negative.
     */
    public void setSignedValue(final String paramName, final int index, final int value) {
        bufferMapperSupport.setSignedValue(paramName, index, value);
    }

    /**
     * Encodes a boolean as 1 or 0 through the unsigned writer.
     */
    private void set_boolean(final String paramName, final int chunkIndex, final boolean enable) {
        setUnsignedValue(paramName, chunkIndex, enable ? 1 : 0);
    }
}
