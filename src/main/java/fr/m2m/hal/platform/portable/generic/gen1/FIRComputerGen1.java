/*
 * Computes receive FIR filter coefficients in Java for the first-generation generic platform.
 * computeFIR turns the filter mode into a pass band, taking any edge the mode leaves open from the
 * platform's phased-array or mono limits. It then builds 64 signed 8-bit taps and a multiplier for
 * that band. The default mode instead returns a fixed table for one reception case, and both it
 * and the off mode can return null. Frequencies come in as MHz, and the returned band edges are in
 * Hz.
 */
package fr.m2m.hal.platform.portable.generic.gen1;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.generic.FIRCoeff;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.settings.data.interfaces.IFIR;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

/**
 * Classe qui calcule les coefficients de FIR pour la platform générique de génération 1
 */
public class FIRComputerGen1 implements IFIRComputer {
	// number FIR coefficients hard coded to 64
	private final static int NB_COEFF_FIR = 64;

	private final IPlatformGenericPropertiesGen1 platformProperties;

	public FIRComputerGen1(final IPlatformGenericPropertiesGen1 platformProperties) {
		this.platformProperties = platformProperties;
	}

	@Override
	public FIRCoeff computeFIR(final ITransducerReception transducerReception, final IFIR fir)
	{
		FIRCoeff firCoeff;
		final boolean isPA = transducerReception.isPhasedArray();
		final boolean apodizationEnable = this.platformProperties.getFIRApodizationEnabled();
		final double a0 = this.platformProperties.getFIRApodizationCoefA0();
		final double a1 = this.platformProperties.getFIRApodizationCoefA1();
		final double a2 = this.platformProperties.getFIRApodizationCoefA2();
		final double a3 = this.platformProperties.getFIRApodizationCoefA3();
		final double a4 = this.platformProperties.getFIRApodizationCoefA4();
		// The sampling frequency is in MHz, like the band edges; computeCoeffs_FIR_bande converts
		// all three to Hz.
		final double reiceiveFrequency = transducerReception.getSamplingFrequency();

		final double fMin, fMax;
		switch (fir.getFIRMode())
		{
			case FIR_LOWPASS:
				fMin = isPA ? this.platformProperties.getPaFIRFreqMin() : this.platformProperties.getMonoFIRFreqMin();
				fMax = fir.getMaxFrequency();
				firCoeff = this.computeCoeffs_FIR_bande(fMin, fMax, reiceiveFrequency, apodizationEnable, a0, a1, a2, a3, a4);
				break;
			case FIR_HIGHPASS:
				fMin = fir.getMinFrequency();
				fMax = isPA ? this.platformProperties.getPaFIRFreqMax() : this.platformProperties.getMonoFIRFreqMax();
				firCoeff = this.computeCoeffs_FIR_bande(fMin, fMax, reiceiveFrequency, apodizationEnable, a0, a1, a2, a3, a4);
				break;
			case FIR_BANDPASS:
				fMin = fir.getMinFrequency();
				fMax = fir.getMaxFrequency();
				firCoeff = this.computeCoeffs_FIR_bande(fMin, fMax, reiceiveFrequency, apodizationEnable, a0, a1, a2, a3, a4);
				break;
			case FIR_DEFAULT:
				// The fixed table is returned only when the reception is not phased array, isTofd
				// is false and sampling is exactly 100.0 MHz; any other default case yields null,
				// which callers must accept.
				if (!isPA && !transducerReception.isTofd() && Double.compare(reiceiveFrequency, 100.0) == 0) {
					firCoeff = this.computeCoeffsFir_Mono100Mhz();
				} else {
					firCoeff = null;
				}
				break;
			case FIR_OFF:
				firCoeff = null;
				break;
			default:
				throw new HALUnsupportedOperationException();
		}
		return firCoeff;
	}

	/**
	 * @return the fixed FIR coefficients for a mono 100-MHz sampling in the gen 1 platform
	 */
	private FIRCoeff computeCoeffsFir_Mono100Mhz() {
		final int[] fir64Coeff =
				{0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, -5, -2, 60, 127,
						77, -4, -12, 1, 1, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0};
		// The band edges are the mono platform limits converted from MHz to Hz, the same units
		// computeCoeffs_FIR_bande returns.
		return new FIRCoeff(fir64Coeff, 130, this.platformProperties.getMonoFIRFreqMin() * 1E6, this.platformProperties.getMonoFIRFreqMax() * 1E6);
	}

	private FIRCoeff computeCoeffs_FIR_bande(final double LowFrequency, final double HighFrequency,
											 final double samplingFreq, final boolean apodizationEnable, final double a0, final double a1,
											 final double a2, final double a3, final double a4) {

		if (LogSettings.LOG_FIR_FREQUENCY) {
			LogSettings.printLn("---------------------------------------------------");
			LogSettings.printLn("FIR informations:");
			LogSettings.printLn();
			LogSettings.printLn("FIR type = BP");
			LogSettings.printLn("FIR low frequency = " + LowFrequency + " MHz");
			LogSettings.printLn("FIR high frequency = " + HighFrequency + " MHz");
			LogSettings.printLn("---------------------------------------------------");
		}

		final double[] fir64CoeffD = new double[NB_COEFF_FIR];
		final double FreChaQ = samplingFreq * 1E6; //MHz to Hz
		final double FreB1Q = LowFrequency * 1E6;
		final double FreB2Q = HighFrequency * 1E6;

		// The band edges become normalized angular frequencies, 2π·f/fs radians per sample; for fs
		// 100 MHz and a 2–10 MHz band this gives about 0.126 and 0.628.
		final double Freq1Q = 2 * Math.PI * FreB1Q / FreChaQ;
		final double Freq2Q = 2 * Math.PI * FreB2Q / FreChaQ;
		double SinusCosin_OutLpQf = 0.0;
		double SinusCosin_InLpQf = 0.0;

		final int max_number_of_points = NB_COEFF_FIR;
		// Taps form the ideal band-pass impulse response, a difference of two sinc terms, for k
		// from -32 to 31. At k = 0 the limit Freq2Q - Freq1Q (0.503 in the example above) avoids
		// dividing by zero. The same loop sums the real and imaginary parts of the response at the
		// band centre (FreB1Q+FreB2Q)/2, since MoinsPiQ equals -2π·i·centre/fs.
		for (int i = 0, k = -NB_COEFF_FIR / 2; i < max_number_of_points; i++, k++) {
			fir64CoeffD[i] = k == 0 ? Freq2Q - Freq1Q
					: ((Math.sin(k * Freq2Q) - Math.sin(k * Freq1Q)) / k);

			final double MoinsPiQ = -Math.PI * i * (FreB1Q + FreB2Q) / FreChaQ;
			SinusCosin_OutLpQf += fir64CoeffD[i] * Math.cos(MoinsPiQ);
			SinusCosin_InLpQf += fir64CoeffD[i] * Math.sin(MoinsPiQ);
		}

		double MaxNormQ = 0.0;
		// This is the magnitude of the centre response; dividing each tap by it gives unit gain at
		// the band centre before any window is applied.
		final double NormFactorCoeffFIR = Math.sqrt(SinusCosin_OutLpQf * SinusCosin_OutLpQf + SinusCosin_InLpQf * SinusCosin_InLpQf);

		for (int i = fir64CoeffD.length; --i >= 0; ) {
			double Value_Fir = fir64CoeffD[i];
			// Apodisation normalisee
			final int numCoef = fir64CoeffD.length - 1;
			Value_Fir = Value_Fir / NormFactorCoeffFIR;
			// Applies a five-term cosine window over i = 0..63 with coefficients from the platform
			// properties; numCoef is 63, so the window's ends fall on the first and last taps.
			if (apodizationEnable) {
				Value_Fir *= (a0 - (a1 * Math.cos(2 * Math
						.PI * i / numCoef))
						+ (a2 * Math.cos(4 * Math.PI
						* i / numCoef))
						- (a3 * Math.cos(6 * Math.PI
						* i / numCoef))
						+ (a4 * Math.cos(8 * Math.PI
						* i / numCoef)));
			}
			MaxNormQ = Math.max(MaxNormQ, Math.abs(Value_Fir));
			fir64CoeffD[i] = Value_Fir;
		}

		// Scales the taps so the largest magnitude becomes exactly 127 and all taps fit in [-127,
		// 127] after rounding.
		final double firFactor = 127 / MaxNormQ;

		//This factor is applied on coefficients in order to use all the signed 8-bit range -> [-128, 127]
		for (int i = 0; i < NB_COEFF_FIR; i++) {
			fir64CoeffD[i] = firFactor * fir64CoeffD[i];
		}
		//computing coeff mult back from firFactor
		final int mult = (int) ((32767 / firFactor) - 0.5f);
		final int[] fir64Coeff = new int[fir64CoeffD.length];
		for (int i = 0; i < fir64Coeff.length; i++) {
			fir64Coeff[i] = (int) Math.round(fir64CoeffD[i]);
		}
		return new FIRCoeff(fir64Coeff, mult, FreB1Q, FreB2Q);
	}

}
