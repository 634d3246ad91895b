/*
 * Holds the static coder settings. They cover per-coder decoding (quadrature, A/B swap, direction
 * inversion), the muxing of the two inputs, the roll-scan button with its press duration and mask,
 * and per-coder simulation with its own direction and frequency.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Coder (encoder) inputs, simulated coders and the roll-scan button. Coder indexes start at 0.
 */
public interface IChunkCoderSetter
{
	public void set_staticParam_c_state_coder_quadratureMode(int coderIdx, boolean quadrature);

	public void set_staticParam_c_state_coder_inputAB_inversion(int coderIdx, boolean inverted);

	public void set_staticParam_c_state_coder_invert(int coderIdx, boolean inverted);

	public void set_staticParam_inout_mux(boolean input1, boolean input2);

	public void set_staticParam_rollscan_enable(boolean enabled);

	public void set_staticParam_rollscan_press_duration(int duration);

	public void set_staticParam_rollscan_en_raz(int mask);

	/**
	 * Picks, for each coder, the simulated source over the physical input. The next two methods
	 * set the direction and frequency of that simulation.
	 */
	public void set_staticParm_c_mux_coder(int coderIdx, boolean simulated);

	public void set_staticParam_c_simu_d(int coderIdx, boolean forward);

	public void set_staticParam_c_simu_v(int coderIdx, double frequency);
}
