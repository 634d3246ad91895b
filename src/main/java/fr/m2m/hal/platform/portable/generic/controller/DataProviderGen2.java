package fr.m2m.hal.platform.portable.generic.controller;

public class DataProviderGen2 extends DataProviderAPI
{
	
	public DataProviderGen2(String instanceName)
	{
		super(instanceName);
	}

	/**
	 * startStopCoder(false) does not stop the coder on this generation.
	 */
	@Override
	public boolean startStopCoder(boolean enable)
	{
		// The coder is always switched on, whatever the requested state
		return super.startStopCoder(true);
	}

}
