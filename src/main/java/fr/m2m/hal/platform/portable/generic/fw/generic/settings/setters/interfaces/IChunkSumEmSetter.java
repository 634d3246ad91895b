/*
 * Declares a single setter taking an int index and a boolean.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkSumEmSetter
{
	public void set_sum_em(int i, boolean b);
}
