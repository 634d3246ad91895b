/*
 * Declares processing-time estimators for TFM acquisitions. The TFM work, driven by a sample
 * count, is estimated separately from conventional processing, per shot and per salvo. Each salvo
 * function also has a variant taking a user PRF, and a configuration is loaded by path.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

public interface IGen1HALPPEstimatorTFM
{
	boolean HALPPE_GEN1_TFM_LoadConfig(String path);
	
	/**
	 * The TFM functions take a sample count plus averaging and timing inputs, but no filter or
	 * gate settings.
	 */
	double HALPPE_GEN1_TFM_compute_shot_tfm_time(int tfm_sample_count, 
			boolean avg_enabled,
			int avg_quantity,
			double material_time,
			double water_time);

	/**
	 * Unlike the standard shot function, this takes shot_count instead of prf_hz, with
	 * avg_quantity still after TCG_enabled.
	 */
	double HALPPE_GEN1_TFM_compute_shot_total_process_time(
			double material_time,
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
			int shot_count);

	double HALPPE_GEN1_TFM_compute_salvo_tfm_total_process_time(
			int tfm_sample_count,
			int shot_count,
			boolean avg_enabled,
			int avg_quantity,
			double material_time,
			double water_time);

	double HALPPE_GEN1_TFM_compute_salvo_tfm_total_process_time_at_user_prf(
			int tfm_sample_count,
			int shot_count,
			boolean avg_enabled,
			int avg_quantity,
			double material_time,
			double water_time,
			double user_prf_hz);	
	
	/**
	 * The conventional salvo functions here take no TCG_enabled flag, unlike their standard
	 * counterparts.
	 */
	double HALPPE_GEN1_TFM_compute_salvo_conv_total_process_time(
			double material_time,
			double water_time,
			double sampling_frequency,
			boolean avg_enabled,
			int avg_quantity,
			boolean conv_enabled,
			boolean iir_enabled,
			boolean fir_enabled,
			boolean envelop_enabled,
			int main_gate_decimation_factor,
			boolean enable_dscan_gate,
			int dscan_gate_decimation_factor,
			int shot_count);


	double HALPPE_GEN1_TFM_compute_salvo_conv_total_process_time_at_user_prf(
			double material_time,
			double water_time,
			double sampling_frequency,
			boolean avg_enabled,
			int avg_quantity,
			boolean conv_enabled,
			boolean iir_enabled,
			boolean fir_enabled,
			boolean envelop_enabled,
			int main_gate_decimation_factor,
			boolean enable_dscan_gate,
			int dscan_gate_decimation_factor,
			int shot_count,
			double user_prf_hz);
}
