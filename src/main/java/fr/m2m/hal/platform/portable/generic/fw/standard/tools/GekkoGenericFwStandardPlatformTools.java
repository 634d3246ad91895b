package fr.m2m.hal.platform.portable.generic.fw.standard.tools;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.AGenericPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;

/**
 * Platform consideration tool.
 */
public class GekkoGenericFwStandardPlatformTools extends AGenericPlatformTools
{
	/**
	 * Create the tool instance.
	 * 
	 * @param timeslotInterleavingSupported
	 *            True if time slot interleaving is supported
	 * @param maxVirtualChannel
	 *            Maximum number of virtual channel
	 * @param maxPhysicalChannel
	 *            Maximum number of physical channel
	 * @param maxDgSamplingDivisor
	 *            Maximum digital signal sampling divisor
	 * @param firComputer
	 *            FIR computer
	 */
	public GekkoGenericFwStandardPlatformTools(final boolean timeslotInterleavingSupported, final int maxVirtualChannel, final int maxPhysicalChannel,
			final int maxDgSamplingDivisor, final IFIRComputer firComputer)
	{
		super(timeslotInterleavingSupported, maxVirtualChannel, maxPhysicalChannel, maxDgSamplingDivisor, firComputer);
	}


	/**
	 * Rounds length times frequency, adds one, then divides by the decimation with truncation.
	 * Example: 10 µs at 100 MHz with decimation 4 gives (1000 + 1) / 4 = 250. Decimation below 1
	 * is rejected before the division, so zero never reaches it.
	 */
	@Override
	public int computeGateSampleCount(final double samplingFreq, final double length, final int decim)
	{
		/* If the decimation is invalid */
		if (decim < 1)
		{
			/* Throw exception */
			throw new HALSettingsGeneratorDataInvalidException("Invalid decimation factor (" + decim + ")");
		}

		/* Return the sample count */
		return ((int) Math.round(length * samplingFreq) + 1) / decim;
	}
}
