package fr.m2m.hal.platform.portable.generic.fw.standard.settings.frame;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFrameSize;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

/**
 * Abstraction of generation of FW frame size fields.
 */
public abstract class AGekkoGenericFwStandardFrameSize extends AGenericFrameSize
{
	/**
	 * Subclasses inherit this: the autotest block never adds bytes to the frame size.
	 */
	@Override
	public int getAutotestBlockSize(final IFullSettingsData data)
	{
		/* No autotest */
		return 0;
	}
}
