/*
 * Declares a single setter toggling the static bit_sat_en field.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkSaturationSetter
{
	public void set_staticParam_bit_sat_en(boolean value);
}
