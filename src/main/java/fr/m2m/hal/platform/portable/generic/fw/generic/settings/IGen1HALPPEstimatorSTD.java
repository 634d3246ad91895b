/*
 * Declares processing-time estimators for standard acquisitions. A configuration is loaded by
 * path, then times are computed for one shot, for a whole salvo, and for a salvo at a user PRF.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

public interface IGen1HALPPEstimatorSTD
{
	/**
	 * Takes a configuration path and reports the outcome as a boolean.
	 */
	boolean HALPPE_GEN1_STD_LoadConfig(String path);
	
	/**
	 * Argument order differs from the salvo functions: avg_quantity comes after TCG_enabled, and
	 * there is no main gate decimation factor or shot count.
	 */
	double HALPPE_GEN1_STD_compute_shot_total_process_time(double material_time,
			double water_time,
			double sampling_frequency,
			boolean avg_enabled,
			boolean conv_enabled,
			boolean iir_enabled,
			boolean fir_enabled,
			boolean envelop_enabled,
			boolean TCG_enabled, 
			int avg_quantity,
			boolean enable_dscan_gate,
			int dscan_gate_decimation_factor,
			double prf_hz);

	double HALPPE_GEN1_STD_compute_salvo_total_process_time(
			double material_time,
			double water_time,
			double sampling_frequency,
			boolean avg_enabled,
			int avg_quantity,
			boolean conv_enabled,
			boolean iir_enabled,
			boolean fir_enabled,
			boolean envelop_enabled,
			boolean TCG_enabled,
			int main_gate_decimation_factor,
			boolean enable_dscan_gate,
			int dscan_gate_decimation_factor,
			double prf_hz,
			int shot_count);

	/**
	 * Takes the same arguments as the salvo function above, plus a trailing user_prf_hz.
	 */
	double HALPPE_GEN1_STD_compute_salvo_total_process_time_at_user_prf(
			double material_time,
			double water_time,
			double sampling_frequency,
			boolean avg_enabled,
			int avg_quantity,
			boolean conv_enabled,
			boolean iir_enabled,
			boolean fir_enabled,
			boolean envelop_enabled,
			boolean TCG_enabled,
			int main_gate_decimation_factor,
			boolean enable_dscan_gate,
			int dscan_gate_decimation_factor,
			double prf_hz,
			int shot_count,
			double user_prf_hz);	
}
