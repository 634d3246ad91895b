/*
 * Declares setters for the avm flag and its iteration count, each keyed by paParam.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkAVMSetter
{
	public void set_dynamicParam_avm(int paParam, boolean avm);

	public void set_dynamicParam_avm_iter_nbr(int paParam, int iterNbr);
}
