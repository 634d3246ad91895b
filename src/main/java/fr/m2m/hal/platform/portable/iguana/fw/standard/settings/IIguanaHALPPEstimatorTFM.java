package fr.m2m.hal.platform.portable.iguana.fw.standard.settings;

/**
 * Interface for TFM HALPP Estimator.
 *
 */
public interface IIguanaHALPPEstimatorTFM {
	
	/**
	 * Loads the HALPPE configuration file
	 * 
	 * @param filename INI filepath and filename
	 * @return the function's call result.
	 */
	public boolean HALPPE_IGU_TFM_LoadConfig(String filename);

	/**
	 * Computes the total shot time to transmit and digitize.
	 * 
	 * @param _material_time Material time.
	 * @param _sampling_frequency Sampling frequency in MHz.
	 * @return Complete time to transmit and digitize (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_shot_digit_time(double _material_time, double _sampling_frequency);
	
	/**
	 * Computes the input signal time to digitize.
	 * 
	 * @param _sampling_count Number of samples to digitize
	 * @param _high_fs Signal 250MHz on current channel
	 * @return Complete time to digitize (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_t_analog_time(int _sampling_count, boolean _high_fs);

	/**
	 * Computes the minimal time to transmit and then digitize with all dummy data time.
	 * 
	 * @param _dummy_count Number of dummy elements to transmit
	 * @param _material_time Material time.
	 * @param _sampling_frequency Sampling frequency in MHz.
	 * @return Dummy total shot time (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_shot_tfm_dummy_time(int _dummy_count, double _material_time, double _sampling_frequency);

	/**
	 * Computes the minimal time to transmit and then digitize.
	 * 
	 * @param _tfm_count number of elements to transmit
	 * @param _high_fs Signal 250MHz on current channel
	 * @param _tfm_denser TFM denser factor
	 * @param _material_time Material time.
	 * @param _sampling_frequency Sampling frequency in MHz.
	 * @return TFM Data total shot time (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_shot_tfm_time(int _tfm_count, boolean _high_fs, int _tfm_denser, double _material_time, double _sampling_frequency);
	
	/**
	 * Computes the total shot time to post process.
	 * 
	 * @param _sampling_frequency Sampling frequency in MHz.
	 * @param _avg_enabled	Is average processing enabled.
	 * @param _conv_enabled	Is convolution processing enabled.
	 * @param _iir_enabled	Is IIR filter processing enabled.
	 * @param _fir_enabled	Is FIR filter processing enabled.
	 * @param _envelop_enabled	Is envelope extraction enabled.
	 * @return Complete time to transmit and post-process (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_shot_fw_post_process_time(
			double _sampling_frequency, boolean _avg_enabled, boolean _conv_enabled,
			boolean _iir_enabled, boolean _fir_enabled,
			boolean _envelop_enabled);
	
	/**
	 * Computes the total shot time to process based on selected gate(s).
	 * 
	 * @param _sampling_frequency Sampling frequency in MHz.
	 * @param _pulse_width Pulse width
	 * @param _main_gate_decimation_factor Main gate decimation factor.
	 * @param _enable_dscan_gate Is D-scan gate enabled.
	 * @param _dscan_gate_decimation_factor D-scan gate decimation factor.
	 * @return Complete time to transmit and gate-process (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_shot_fw_gate_process_time(
			double _sampling_frequency, double _pulse_width,
			int _main_gate_decimation_factor, boolean _enable_dscan_gate, 
			int _dscan_gate_decimation_factor);

	/**
	 * Computes total process time to process a shot (sum of wait, dummy, tfm and
	 * post-process & gates times).
	 * 
	 * @param _material_time Material time.
	 * @param _water_time Water time.
	 * @param _sampling_frequency Sampling frequency in MHz.
	 * @param _avg_enabled	Is average processing enabled.
	 * @param _conv_enabled	Is convolution processing enabled.
	 * @param _iir_enabled	Is IIR filter processing enabled.
	 * @param _fir_enabled	Is FIR filter processing enabled.
	 * @param _envelop_enabled	Is envelope extraction enabled.
	 * @param _tcg_enabled	Is TCG correction enabled.
	 * @param _main_gate_decimation_factor Main gate decimation factor.
	 * @param _enable_dscan_gate Is D-scan gate enabled.
	 * @param _dscan_gate_decimation_factor D-scan gate decimation factor.
	 * @param _shot_count Number of shots.
	 * @return Shot total process time (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_shot_total_process_time(
			double _material_time, double _water_time,
			double _sampling_frequency, boolean _avg_enabled,
			boolean _conv_enabled, boolean _iir_enabled,
			boolean _fir_enabled, boolean _envelop_enabled,
			boolean _tcg_enabled, int _main_gate_decimation_factor, 
			boolean _enable_dscan_gate, int _dscan_gate_decimation_factor,
			int _shot_count);

	/**
	 * Computes total process time to process the whole salvo (sum of all shots's
	 * computation times).
	 * 
	 * @param _dummy_count 	number of dummy elements
	 * @param _tfm_count 	number of tfm samples
	 * @param _avg_enabled	Is average processing enabled.
	 * @param _avg_quantity Averaging quantity.
	 * @param _material_time Material time.
	 * @param _water_time Water time.
	 * @return Salvo total process time (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_salvo_tfm_total_process_time(
			int _dummy_count, int _tfm_count, boolean _avg_enabled, int _avg_quantity,
			double _material_time, double _water_time);
	
	/**
	 * Computes total process time to process the whole salvo at user PRF (sum of all shots's
	 * computation times).
	 * 
	 * @param _dummy_count 	number of dummy elements
	 * @param _tfm_count 	number of tfm samples
	 * @param _avg_enabled	Is average processing enabled.
	 * @param _avg_quantity Averaging quantity.
	 * @param _material_time Material time.
	 * @param _water_time Water time.
	 * @param _prf_hz		User PRF in Hz
	 * @return Salvo total process time (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_salvo_tfm_total_process_time_at_user_prf(
				int _dummy_count, int _tfm_count, boolean _avg_enabled, int _avg_quantity,
				double _material_time, double _water_time, double _prf_hz);

	/**
	 * Computes total process time to process the whole salvo (sum of all shots's
	 * computation times).
	 * 
	 * @param _material_time Material time.
	 * @param _water_time Water time.
	 * @param _sampling_frequency Sampling frequency in MHz.
	 * @param _avg_enabled	Is average processing enabled.
	 * @param _avg_quantity Averaging quantity.
	 * @param _iir_enabled	Is IIR filter processing enabled.
	 * @param _fir_enabled	Is FIR filter processing enabled.
	 * @param _envelop_enabled	Is envelope extraction enabled.
	 * @param _tcg_enabled	Is TCG correction enabled.
	 * @param _main_gate_decimation_factor Main gate decimation factor.
	 * @param _enable_dscan_gate Is D-scan gate enabled.
	 * @param _dscan_gate_decimation_factor D-scan gate decimation factor.
	 * @param _shot_count 	Number of shots.
	 * @return Salvo total process time (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_salvo_conv_total_process_time(
				double _material_time, double _water_time,
				double _sampling_frequency, boolean _avg_enabled, int _avg_quantity,
				boolean _iir_enabled, boolean _fir_enabled, boolean _envelop_enabled,
				boolean _tcg_enabled, int _main_gate_decimation_factor, 
				boolean _enable_dscan_gate, int _dscan_gate_decimation_factor,
				int _shot_count);	

	/**
	 * Computes total process time to process the whole salvo (sum of all shots's
	 * computation times).
	 * 
	 * @param _material_time Material time.
	 * @param _water_time Water time.
	 * @param _sampling_frequency Sampling frequency in MHz.
	 * @param _avg_enabled	Is average processing enabled.
	 * @param _avg_quantity Averaging quantity.
	 * @param _iir_enabled	Is IIR filter processing enabled.
	 * @param _fir_enabled	Is FIR filter processing enabled.
	 * @param _envelop_enabled	Is envelope extraction enabled.
	 * @param _tcg_enabled	Is TCG correction enabled.
	 * @param _main_gate_decimation_factor Main gate decimation factor.
	 * @param _enable_dscan_gate Is D-scan gate enabled.
	 * @param _dscan_gate_decimation_factor D-scan gate decimation factor.
	 * @param _shot_count 	Number of shots.
	 * @param _prf_hz		User PRF in Hz
	 * @return Salvo total process time (could be negative)
	 */
	public double HALPPE_IGU_TFM_compute_salvo_conv_total_process_time_at_user_prf(
				double _material_time, double _water_time,
				double _sampling_frequency, boolean _avg_enabled, int _avg_quantity,
				boolean _iir_enabled, boolean _fir_enabled, boolean _envelop_enabled,
				boolean _tcg_enabled, int _main_gate_decimation_factor, 
				boolean _enable_dscan_gate, int _dscan_gate_decimation_factor,
				int _shot_count, double _prf_hz);		
}
