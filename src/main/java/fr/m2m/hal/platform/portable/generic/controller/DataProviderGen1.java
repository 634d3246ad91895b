/*
 * Narrows the shared data-provider adapter for one hardware generation: opening a session on the
 * AutoTest firmware group is refused with an exception, and every other call goes to
 * DataProviderAPI unchanged.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public class DataProviderGen1 extends DataProviderAPI
{

	public DataProviderGen1(String instanceName)
	{
		super(instanceName);
	}

	@Override
	public IDataProvider.EDPCSessionError openSession(IDataProvider.FwGroup fwGroup, int slot)
	{
		if (fwGroup == IDataProvider.FwGroup.AutoTest)
		{
			throw new HALInternalException("Group not supported !");
		}
		return super.openSession(fwGroup, slot);
	}
}
