/*
 * Describes the lossless frame as a total size, plus an address and a size for the shot block and
 * for the footer block, all in bytes.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Layout of the lossless frame, in bytes.
 */
public interface IChunkFrameSizeSetter
{
	public void set_staticParam_size_frame_lossless(int size);

	public void set_staticParam_addr_shot_lossless(int address);

	public void set_staticParam_size_shot_lossless(int size);

	public void set_staticParam_addr_footer_lossless(int address);

	public void set_staticParam_size_footer_lossless(int size);
}
