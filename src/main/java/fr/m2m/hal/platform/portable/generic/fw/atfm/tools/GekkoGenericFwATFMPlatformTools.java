package fr.m2m.hal.platform.portable.generic.fw.atfm.tools;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.generic.AGenericPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;

/**
 * Tools of different generic firmware for Gekko atfm.
 */
public class GekkoGenericFwATFMPlatformTools extends AGenericPlatformTools {

	/**
	 * Constructor.
	 * 
	 * @param doesSupportEchoCancellation does this firmware support Echo Cancellation?
	 * @param samplingFrequencyInMHz      sampling Frequency in MHz
	 * @param samplingRatio               sampling ratio
	 * @param countOfSample               count of sample
	 * @param firComputer                 FIR computer
	 */
	public GekkoGenericFwATFMPlatformTools(boolean doesSupportEchoCancellation, int samplingFrequencyInMHz, int samplingRatio,
			int countOfSample, IFIRComputer firComputer) {
		super(doesSupportEchoCancellation, samplingFrequencyInMHz, samplingRatio, countOfSample, firComputer);
	}

	/**
	 * This firmware has no gate sample count. Any call throws HALUnsupportedOperationException, so
	 * callers must not reach this on ATFM.
	 */
	@Override
	public int computeGateSampleCount(double signalGateTime, double signalGateDuration, int periodInSamples) {
		throw new HALUnsupportedOperationException();
	}

	/**
	 * Digit sample counts are not supported either. This always throws instead of returning a
	 * value.
	 */
	@Override
	public int computeDigitSampleCount(double digitWindowDelay, double digitWindowInterval) {
		throw new HALUnsupportedOperationException();
	}
}
