/*
 * Supplies platform calculations shared across hardware generations: default FIR frequency bounds,
 * PRF-derived timings, sample counts and multiplexer checks on channel apertures. Buffer
 * allocation and release go to NativeMethods, and FIR validity is delegated to the injected
 * IFIRComputer. The three channel counts are fixed at construction and drive every aperture check.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;
import fr.m2m.hal.settings.data.interfaces.IFIR;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

import java.nio.ByteBuffer;
import java.util.Set;

public abstract class AGenericPlatformTools implements IPlatformTools {
    private final boolean isEmu;
    private final int countOfPAChannelMax;
    private final int countOfPAChannelReceptionMax;
    private final int countOfPAChannelEmissionMax;
    private final IFIRComputer firComputer;

    public AGenericPlatformTools(final boolean isEmu, final int countOfPAChannelMax, final int countOfPAChannelReceptionMax, final int countOfPAChannelEmissionMax, IFIRComputer firComputer) {
        this.isEmu = isEmu;
        this.countOfPAChannelMax = countOfPAChannelMax;
        this.countOfPAChannelReceptionMax = countOfPAChannelReceptionMax;
        this.countOfPAChannelEmissionMax = countOfPAChannelEmissionMax;
        this.firComputer = firComputer;
        // The total channel count must be a whole multiple of both the reception and emission
        // counts. A zero reception or emission count makes the modulo throw ArithmeticException
        // before this check is reached.
        if(countOfPAChannelMax % countOfPAChannelReceptionMax == 0 && countOfPAChannelMax % countOfPAChannelEmissionMax == 0) {
            // Ok
        } else {
            throw new HALInternalException("PA Channel Max/R/E count not supported !");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double[] computeDefaultFIRFreqMinMax(final double fDemodulationRafHz, final boolean isHf) {
        final double[] freqRange = new double[2];
        // The lower bound is the demodulation frequency divided by 5 when HF, else by 2; for
        // example 10 MHz gives 2 MHz or 5 MHz, with an upper bound of 20 MHz either way.
        freqRange[0] = fDemodulationRafHz / (isHf ? 5. : 2.);
        freqRange[1] = fDemodulationRafHz * 2.;
        return freqRange;
    }

    @Override
    public boolean isFIRFreqMinMaxValid(final ITransducerReception reception, final IFIR fir) {
        // The range counts as valid only when the computer yields coefficients; a null result
        // means invalid.
        return firComputer.computeFIR(reception, fir) != null;
    }

    @Override
    public double computeCentralFrequency(final double PRF) {
        // Example: a PRF of 10 gives 1000 / 10 / 2 = 50.
        return 1e3 / PRF / 2.;
    }

    @Override
    public double computePulseWidth(final double PRF) {
        return 1e3 / PRF / 2.;
    }

    @Override
    public ByteBuffer allocateBuffer(final int length) {
        // The negation of the emulation flag is passed as the second argument, so the native
        // allocator is told whether this is a real device.
        return NativeMethods.BufferAllocate(length, !isEmu);
    }

    @Override
    public void releaseBuffer(final ByteBuffer bb) {
        NativeMethods.BufferRelease(bb);
    }

    @Override
    public boolean checkAperture(final Set<Integer> emissionChannels, final Set<Integer> receptionChannels) {
        // Trivial case
        if(emissionChannels.isEmpty() || emissionChannels.size() > countOfPAChannelMax) {
            return false;
        }
        if(receptionChannels.isEmpty() || receptionChannels.size() > countOfPAChannelMax) {
            return false;
        }

        // Check MUX support
        if(countOfPAChannelReceptionMax < countOfPAChannelMax) {
            if(!checkMux(countOfPAChannelReceptionMax, countOfPAChannelReceptionMax, receptionChannels)) {
                return false;
            }
        }
        if(countOfPAChannelEmissionMax < countOfPAChannelMax) {
            if(!checkMux(countOfPAChannelEmissionMax, countOfPAChannelEmissionMax, emissionChannels)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Two channels collide when they fall on the same index modulo wrapCount. With wrapCount 4,
     * channels 1 and 5 share index 1 and are rejected, while 1 and 2 pass. Channel numbers must be
     * non-negative for the index to stay in bounds.
     */
    private static boolean checkMux(final int muxCount, final int wrapCount, final Set<Integer> channels) {
        final boolean muxChannels[] = new boolean[muxCount];
        // Check every MUX
        for(int channel : channels) {
            final int muxIndex = channel % wrapCount;
            if(muxChannels[muxIndex]) {
                // Collision between channels
                return false;
            }
            // Record it
            muxChannels[muxIndex] = true;
        }
        // No collision detected
        return true;
    }

    @Override
    public int computeDigitSampleCount(
            final double samplingFrequency,
            final double duration
    ) {
        // The +1 counts both endpoints: a duration of 2.5 at a frequency of 4 gives round(10) + 1
        // = 11 samples.
        return (int)Math.round(duration * samplingFrequency) + 1;
    }
}
