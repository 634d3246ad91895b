package fr.m2m.hal.platform.portable.iguana.fw.standard.settings;

/**
 * Interface for Standard HALPP Estimator.
 *
 */
public interface IIguanaHALPPEstimatorSTD {

	/**
	 * Loads the HALPPE configuration file
	 * 
	 * @param filename INI filepath and filename
	 * @return the function's call result.
	 */
	public boolean HALPPE_IGU_STD_LoadConfig(String filename);

	/**
	 * Computes total process time to process a shot (sum of wait, dummy, tfm and
	 * post-process & gates times).
	 * 
	 * @param _material_time         Material through which the shot is made
	 *                               (computed from speed of sound and depth, in
	 *                               seconds).
	 * @param _water_time            Water through which the shot is made (computed
	 *                               from speed of sound and depth, in seconds).
	 * @param _sampling_frequency    Sampling frequency in MHz.
	 * @param _avg_enabled           Is average processing enabled.
	 * @param _conv_enabled          Is convolution processing enabled.
	 * @param _iir_enabled           Is IIR filter processing enabled.
	 * @param _fir_enabled           Is FIR filter processing enabled.
	 * @param _envelop_enabled       Is envelope extraction enabled.
	 * @param _tcg_enabled           Is TCG correction enabled.
	 * @param _main_gate_decimation_factor  Main gate decimation factor.
	 * @param _enable_dscan_gate            Is D-scan gate enabled.
	 * @param _dscan_gate_decimation_factor D-scan gate decimation factor.
	 * @param _pulse_width           Pulse width
	 * @return Shot total process time (could be negative)
	 */
	public double HALPPE_IGU_STD_compute_shot_total_process_time(double _material_time, double _water_time,
			double _sampling_frequency, boolean _avg_enabled, boolean _conv_enabled, boolean _iir_enabled,
			boolean _fir_enabled, boolean _envelop_enabled, boolean _tcg_enabled, int _main_gate_decimation_factor,
			boolean _enable_dscan_gate, int _dscan_gate_decimation_factor, double _pulse_width);

	/**
	 * Computes total process time to process the whole salvo (sum of all shots's
	 * computation times).
	 * 
	 * @param _material_time Material through which the shot is made (computed from
	 *                       speed of sound and depth, in seconds).
	 * @param _water_time    Water through which the shot is made (computed from
	 *                       speed of sound and depth, in seconds).
	 * @param _sampling_frequency    Sampling frequency in MHz.
	 * @param _avg_enabled           Is average processing enabled.
	 * @param _avg_quantity          Averaging quantity.
	 * @param _conv_enabled          Is convolution processing enabled.
	 * @param _iir_enabled           Is IIR filter processing enabled.
	 * @param _fir_enabled           Is FIR filter processing enabled.
	 * @param _envelop_enabled       Is envelope extraction enabled.
	 * @param _tcg_enabled         Is TCG correction enabled.
	 * @param _main_gate_decimation_factor  Main gate decimation factor.
	 * @param _enable_dscan_gate            Is D-scan gate enabled.
	 * @param _dscan_gate_decimation_factor D-scan gate decimation factor.
	 * @param _pulse_width         Pulse width
	 * @param _shot_count          Number of shots.
	 * @return Salvo total process time (could be negative)
	 */
	public double HALPPE_IGU_STD_compute_salvo_total_process_time(double _material_time, double _water_time,
			double _sampling_frequency, boolean _avg_enabled, int _avg_quantity, boolean _conv_enabled,
			boolean _iir_enabled, boolean _fir_enabled, boolean _envelop_enabled, boolean _tcg_enabled,
			int _main_gate_decimation_factor, boolean _enable_dscan_gate, int _dscan_gate_decimation_factor, 
			double _pulse_width, int _shot_count);


	/**
	 * Computes total process time to process the whole salvo at user PRF (sum of all shots's
	 * computation times).
	 * 
	 * @param _material_time         Material through which the shot is made
	 *                               (computed from speed of sound and depth, in
	 *                               seconds).
	 * @param _water_time            Water through which the shot is made (computed
	 *                               from speed of sound and depth, in seconds).
	 * @param _sampling_frequency    Sampling frequency in MHz.
	 * @param _avg_enabled           Is average processing enabled.
	 * @param _avg_quantity          Averaging quantity.
	 * @param _conv_enabled          Is convolution processing enabled.
	 * @param _iir_enabled           Is IIR filter processing enabled.
	 * @param _fir_enabled           Is FIR filter processing enabled.
	 * @param _envelop_enabled       Is envelope extraction enabled.
	 * @param _tcg_enabled           Is TCG correction enabled.
	 * @param _main_gate_decimation_factor  Main gate decimation factor.
	 * @param _enable_dscan_gate            Is D-scan gate enabled.
	 * @param _dscan_gate_decimation_factor D-scan gate decimation factor.
	 * @param _pulse_width           Pulse width
	 * @param _shot_count            Number of shots.
	 * @param _prf_hz                User PRF in Hz
	 * @return Salvo total process time (could be negative)
	 */
	public double HALPPE_IGU_STD_compute_salvo_total_process_time_at_user_prf(double _material_time,
		double _water_time, double _sampling_frequency, boolean _avg_enabled, int _avg_quantity, boolean _conv_enabled, 
		boolean _iir_enabled, boolean _fir_enabled, boolean _envelop_enabled, boolean _tcg_enabled,
		int _main_gate_decimation_factor, boolean _enable_dscan_gate, int _dscan_gate_decimation_factor, 
		double _pulse_width, int _shot_count, double _prf_hz);
}
