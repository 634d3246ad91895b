/*
 * Places the FMC block inside the lossless frame by address and size. It also switches the virtual
 * sum on or off and sets the virtual aperture for each timeslot.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * FMC (full matrix capture) block of the lossless frame and its virtual sum.
 */
public interface IChunkFMCSetter
{
	public void set_staticParam_addr_fmc_lossless(int address);

	public void set_staticParam_size_fmc_lossless(int size);

	public void set_staticParam_sum_vm(boolean enabled);

	public void set_dynamicParam_vm_aperture(int timeslot, int aperture);
}
