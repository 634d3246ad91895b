/*
 * Supplies the Mantis-specific values on top of the generic first-generation platform properties.
 * Conversion crosstalk is always reported as absent, temperature cut thresholds are known for only
 * two sensor revisions, and every per-group PA pulse tension limit returns the platform-wide value
 * whatever the group.
 */
package fr.m2m.hal.platform.portable.mantis;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGenericPropertiesGen1;

/**
 * 
 *         Mantis Platform properties
 * 
 */
public class PlatformMantisProperties extends PlatformGenericPropertiesGen1
{

	/**
	 * Constructor
	 * 
	 * @param useEmulation
	 *            true if emulation mode set
	 * @param muxUSType
	 *            The MUXUS Type
	 */
	public PlatformMantisProperties(final boolean useEmulation, final EnumMuxUS muxUSType)
	{
		super(useEmulation, muxUSType);
	}

	/**
	 * Returns false for every group and channel.
	 */
	public boolean hasConvCrossTalk(int group, int channel)
	{
		return false;
	}

	public EnumPlatform getPlatform()
	{
		return (this.useEmulation()) ? EnumPlatform.MANTIS_EMU : EnumPlatform.MANTIS;
	}
	
	@Override
	public double convertTemperatureCutSensorRevision(final int hwRev)
	{
		// Revision 0 maps to 75 and revision 1 maps to 80. Any other revision throws
		// HALUnsupportedOperationException.
		switch(hwRev)
		{
		case 0: return 75;
		case 1: return 80;
		
		}
		throw new HALUnsupportedOperationException();
	}

	/**
	 * The group is ignored because Mantis has one PA pulse tension range for all groups; the three
	 * overrides below work the same way.
	 */
	@Override
	public double getPaPulseTensionMaxPerGroup(final int group)
	{
		return this.getPaPulseTensionMax();
	}

	@Override
	public double getPaPulseTensionMinPerGroup(final int group)
	{
		return this.getPaPulseTensionMin();
	}
	@Override
	public double getPaPulseTensionMaxPerGroupSettingFw(final int group)
	{
		return this.getPaPulseTensionMaxSettingFw();
	}

	@Override
	public double getPaPulseTensionMinPerGroupSettingFw(final int group)
	{
		return this.getPaPulseTensionMinSettingFw();
	}
}
