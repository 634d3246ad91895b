/*
 * Holds one static switch, which decides whether the shot block is part of the lossless stream.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkBlockSelectSetter
{
	/**
	 * Enables the shot block in the lossless stream.
	 */
	public void set_staticParam_fb_lossless_block_select(boolean shotBlockSelected);
}
