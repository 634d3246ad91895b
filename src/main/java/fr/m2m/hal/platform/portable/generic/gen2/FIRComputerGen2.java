/*
 * Gets receive FIR coefficients for the second-generation generic platform by handing the band to
 * the data provider instead of computing taps in Java. computeFIR maps the filter mode to a pass
 * band, using the phased-array or mono platform limits for open edges, and times the computation.
 * The band helper asks the provider for double taps, converts them to integers with a multiplier,
 * copies the integers out and releases both provider buffers. Frequencies come in as MHz and go to
 * the provider in Hz, and the returned band edges are the ones the provider reports.
 */
package fr.m2m.hal.platform.portable.generic.gen2;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.generic.FIRCoeff;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen2;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.IFIR;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

public class FIRComputerGen2 implements IFIRComputer {
    private final IDataProvider dataProvider;
    private final IPlatformGenericPropertiesGen2 platformProperties;

    public FIRComputerGen2(final IDataProvider dataProvider, final IPlatformGenericPropertiesGen2 platformProperties) {
        this.dataProvider = dataProvider;
        this.platformProperties = platformProperties;
    }

    @Override
    public FIRCoeff computeFIR(final ITransducerReception transducerReception, final IFIR fir) {
        FIRCoeff firCoeff;
        double fMin, fMax;
        boolean phasedArray = transducerReception.isPhasedArray();
        switch (fir.getFIRMode()) {
            case FIR_LOWPASS:
                fMin = phasedArray ? this.platformProperties.getPaFIRFreqMin() : this.platformProperties.getMonoFIRFreqMin();
                fMax = fir.getMaxFrequency();
                break;
            case FIR_HIGHPASS:
                fMin = fir.getMinFrequency();
                fMax = phasedArray ? this.platformProperties.getPaFIRFreqMax() : this.platformProperties.getMonoFIRFreqMax();
                break;
            case FIR_BANDPASS:
                fMin = fir.getMinFrequency();
                fMax = fir.getMaxFrequency();
                break;
            // Unlike FIRComputerGen1, default mode builds a filter across the platform's full
            // range for the reception type instead of returning a fixed table.
            case FIR_DEFAULT:
                fMin = phasedArray ? this.platformProperties.getPaFIRFreqMin() : this.platformProperties.getMonoFIRFreqMin();
                fMax = phasedArray ? this.platformProperties.getPaFIRFreqMax() : this.platformProperties.getMonoFIRFreqMax();
                break;
            // Returns before the timer starts, so no compute time is logged for this mode.
            case FIR_OFF:
                return null;
            default:
                throw new HALUnsupportedOperationException();
        }
        LogSettings.Chrono chrono = new LogSettings.Chrono();
        chrono.start();
        firCoeff = computeCoeffs_FIR_bande(transducerReception.isPhasedArray(), transducerReception.getSamplingFrequency(), fMin, fMax);
        chrono.stop();
        if (LogSettings.LOG_FIR_FREQUENCY) {
            LogSettings.printLn("[FIRGen2] compute time = " + chrono.getDeltaMsStr());
        }
        return firCoeff;
    }

    private FIRCoeff computeCoeffs_FIR_bande(final boolean phasedArray, final double samplingFreq, final double LowFrequency, final double HighFrequency) {

        if (LogSettings.LOG_FIR_FREQUENCY) {
            LogSettings.printLn("---------------------------------------------------");
            LogSettings.printLn("FIR informations:");
            LogSettings.printLn();
            LogSettings.printLn("FIR type = BP");
            LogSettings.printLn("FIR low frequency = " + LowFrequency + " MHz");
            LogSettings.printLn("FIR high frequency = " + HighFrequency + " MHz");
            LogSettings.printLn("---------------------------------------------------");
        }

        // The provider fills this output array with the minimum and maximum it actually used, in
        // Hz; these replace the requested edges in the returned FIRCoeff.
        double[] minMax = new double[2];

        ByteBuffer firBuff = this.dataProvider.computeFir(phasedArray, samplingFreq * 1e6, LowFrequency * 1e6, HighFrequency * 1e6, minMax);

        // A null buffer means the provider failed, and null is returned just as for FIR_OFF.
        if ((firBuff == null)) {
            if (LogSettings.LOG_FIR_FREQUENCY) LogSettings.printLn("Failed to compute FIR !");
            return null;
        }
        // The byte order must be set before asDoubleBuffer, because a view keeps the order its
        // buffer had when the view was created.
        firBuff.order(ByteOrder.LITTLE_ENDIAN);

        DoubleBuffer dcoeff64Buff = firBuff.asDoubleBuffer();
        if (LogSettings.LOG_FIR_FREQUENCY) {
            LogSettings.printLn("Min used = " + minMax[0] + " Hz");
            LogSettings.printLn("Max used = " + minMax[1] + " Hz");
            StringBuilder sb = new StringBuilder();
            // Draining the double view moves only that view's own position, so firBuff is still
            // passed whole to convertFir.
            while (dcoeff64Buff.remaining() > 0) {
                sb.append(dcoeff64Buff.get()).append("; ");
            }
            LogSettings.printLn("FIRCoeff = " + sb.toString());
        }

        int[] mult = new int[1];
        // Passed to convertFir as typeFIR; mult is a one-element array that the provider fills
        // with the multiplier.
        int typeFIR = 32767;

        //now it's time to convert this into int
        ByteBuffer coeff16buff = this.dataProvider.convertFir(firBuff, mult, typeFIR);
        coeff16buff.order(ByteOrder.LITTLE_ENDIAN);

        IntBuffer coeff16buffInt = coeff16buff.asIntBuffer();

        if (LogSettings.LOG_FIR_FREQUENCY) {
            LogSettings.printLn("Fir mult = " + mult[0]);
            StringBuilder sb = new StringBuilder();
            while (coeff16buffInt.remaining() > 0) {
                sb.append(coeff16buffInt.get()).append("; ");
            }
            LogSettings.printLn("FIRCoeff = " + sb.toString());
        }
        int[] coeff_int = new int[coeff16buffInt.capacity()];
        // The logging loop above may have drained the int view, so without this rewind the bulk
        // get would throw BufferUnderflowException when logging is on. The capacity is the
        // buffer's byte length divided by 4.
        coeff16buffInt.rewind();
        coeff16buffInt.get(coeff_int);

        //free memory
        this.dataProvider.deleteByteBuffer(firBuff);
        this.dataProvider.deleteByteBuffer(coeff16buff);

        return new FIRCoeff(coeff_int, mult[0], minMax[0], minMax[1]);
    }

}
