package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.frame.GekkoGenericFwStandardFrameSizeV12;

/**
 * Specialization of the frame based on header size
 */
public class GekkoGenericFwStandardFrameSizeV13 extends GekkoGenericFwStandardFrameSizeV12
{
	/**
	 * Constructor
	 * 
	 * @param platformTools Tools
	 */
	public GekkoGenericFwStandardFrameSizeV13(final IPlatformTools platformTools)
	{
		super(platformTools);
	}

	/**
	 * What is the Header size ?
	 * 
	 * @return Number of bytes used by the Frame Header
	 */
	@Override
	public int getFrameHeaderSize()
	{
		// Only the header size changes: it is looked up for frame version 13, and the rest of the
		// sizing is inherited from V12.
		return FrameCharacterizer.getHeaderSize(13);
	}
}
