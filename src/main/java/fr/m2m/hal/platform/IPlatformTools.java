/*
 * Groups the hardware arithmetic the settings code asks of a firmware. The PRF methods derive a
 * frequency and a pulse width from the PRF alone. The sample count methods size acquisitions from
 * a sampling frequency and a duration. A buffer obtained from allocateBuffer is handed back
 * through releaseBuffer.
 */
package fr.m2m.hal.platform;

import java.nio.ByteBuffer;
import java.util.Set;

import fr.m2m.hal.settings.data.interfaces.IFIR;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

/**
 * Hardware computations of one firmware: FIR bands, PRF derived values, sample counts, aperture
 * checks and buffers the device can fill.
 */
public interface IPlatformTools {

    /** @return the default FIR band {min, max} for a demodulation frequency */
    double[] computeDefaultFIRFreqMinMax(double fDemodulationHz, boolean isHf);

    /**
     * Judges a FIR band against the reception transducer it will filter.
     */
    boolean isFIRFreqMinMaxValid(ITransducerReception reception, IFIR fir);

    double computeCentralFrequency(double prf);

    double computePulseWidth(double prf);

    ByteBuffer allocateBuffer(int length);

    void releaseBuffer(ByteBuffer bb);

    /** @return true when the emission and reception channels can be used together */
    boolean checkAperture(Set<Integer> emissionChannels, Set<Integer> receptionChannels);

    int computeDigitSampleCount(double samplingFrequency, double duration);

    /**
     * Unlike the digit count above, this also takes a decimation factor.
     */
    int computeGateSampleCount(double samplingFrequency, double duration, int decimation);
}
