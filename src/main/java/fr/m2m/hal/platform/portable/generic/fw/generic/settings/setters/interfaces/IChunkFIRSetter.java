/*
 * Declares setters for the FIR fields of a given param: coefficient set id, e and s flags, used
 * and multiplier coefficients. It also declares calls that store a coefficient list under a set
 * number and clear a count of sets.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkFIRSetter
{
	public void set_dynamicParam_fir_coeff_set_id(int param, int fir_coeff_set_id);

	public void set_dynamicParam_fir_e(int param, boolean e);

	public void set_dynamicParam_fir_s(int param, boolean s);

	public void set_dynamicParam_fir_used_coeffs(int param, int fir_used_coeffs);

	public void set_dynamicParam_fir_mult_coeff(int param, int fir_mult_coeff);

	public void set_fir_coeffs(int[] fir_coeff_list, int set_number);

	public void clear_fir_coeffs(int number_of_sets);
}
