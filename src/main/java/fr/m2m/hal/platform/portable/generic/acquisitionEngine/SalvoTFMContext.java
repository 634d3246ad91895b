/*
 * Turns one salvo's TFM settings into native processing contexts. It converts the filter
 * coefficient lists to float arrays, computes the post-processing gain with the firmware tools and
 * builds an EchoDyn bit mask. When TCG curves exist, it creates a native TCG context and loads it
 * curve by curve. The constructor then creates the working TFM context that processTFM uses for
 * each frame. dispose() deletes both contexts and zeroes their ids, after which exportContext does
 * nothing and reports success.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;
import fr.m2m.hal.settings.data.interfaces.EFilterMode;
import fr.m2m.hal.settings.data.interfaces.ETfmEnvelopeAlgo;
import fr.m2m.hal.settings.data.interfaces.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.ITCGPoint;
import fr.m2m.tools.HighPerformanceDataProcessing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class SalvoTFMContext implements ISalvoContext
{
	/**
	 * Native handle of the working context. Zero means it was never created or has been disposed.
	 */
	private long workingTFMContextId;
	/**
	 * Stays 0 when the salvo has no TCG curves, and is then passed as 0 to the working context.
	 */
	private long tcgContextId;

	private int salvoId;

	// Settings
	private final ETfmEnvelopeMode envelopeMode;
	private final ETfmEnvelopeAlgo envelopeAlgo;
	private final float[] envelopeFilterCoef;
	private final float[] filterCoef;
	private final int pixelXCount;
	private final int pixelYCount;
	private final int tcgFirstColumn;
	private final List<ITCGCurve> tcgCurves;
	private final double gainNum;

	// EchoDyn
	private int echoDynMode = 0;
	private EFilterMode filterMode = EFilterMode.OFF;
	private boolean echoDynXEnabled = false;
	private boolean echoDynZEnabled = false;
	private boolean pixelDataEnabled = false;

	public SalvoTFMContext(int salvoId, final ISalvoTFM tfm, final IFirmwareGenericSupport fm)
	{
		this.salvoId = salvoId;
		// TODO : add parameter to configuration
		envelopeAlgo = ETfmEnvelopeAlgo.FIR;
		this.envelopeMode = tfm.getEnvelopeMode();

		final List<Double> envelopeFilterCoef = tfm.getEnvelopeFilterCoef();
		this.envelopeFilterCoef = new float[envelopeFilterCoef.size()];
		for(int i = 0; i < this.envelopeFilterCoef.length; i++)
		{
			// Each Double is unboxed to double before narrowing, because Java cannot cast a Double
			// straight to float.
			this.envelopeFilterCoef[i] = (float) (double) envelopeFilterCoef.get(i);
		}

		pixelXCount = tfm.getPixelXCount();
		pixelYCount = tfm.getPixelYCount();
		tcgFirstColumn = tfm.getTCGFirstColumn();
		tcgCurves = tfm.getTCGCurves();

		filterMode = tfm.getFilterMode();

		final List<Double> colummHighPassFilterCoeff = tfm.getColummHighPassFilterCoeff();
		filterCoef = new float[colummHighPassFilterCoeff.size()];
		for(int i = 0; i < filterCoef.length; i++)
		{
			filterCoef[i] = (float) (double) colummHighPassFilterCoeff.get(i);
		}

		this.gainNum = fm.getFwTools().asFwTFMTools().computeTFMDigitalGains(tfm.getAnalogicGainOnElementaryChannel(), tfm.getFirstNumericGainOnSum(), tfm.getSecondNumericGainOnSum(), tfm.isBoostEnabled(), tfm.isPCIEnabled()).getPostProcessingGain();

		// The assignment stores the flag and tests it. Bit 0 stands for X and bit 1 for Z, so
		// enabling both gives echoDynMode = 3.
		if(echoDynXEnabled = tfm.isEchoDynXEnabled())
		{
			echoDynMode |= 0x1;
		}

		if(echoDynZEnabled = tfm.isEchoDynZEnabled())
		{
			echoDynMode |= 0x2;
		}

		pixelDataEnabled = tfm.isPixelDataEnabled();

		// Construct TCG context
		if(tcgCurves.size() > 0)
		{
			tcgContextId = HighPerformanceDataProcessing.HPDP_CreateTCGContext(tcgFirstColumn, tcgCurves.size(), tfm.getDt());

			for(int tcgCurveIdx = 0; tcgCurveIdx < tcgCurves.size(); tcgCurveIdx++)
			{
				final ITCGCurve tcgCurve = tcgCurves.get(tcgCurveIdx);
				// Two doubles (gain, time) per point
				final ByteBuffer bufferDirectTCG = NativeMethods.BufferAllocate(8 * 2 * tcgCurve.getPoints().size(), false);
				ByteOrder byteOrder = ByteOrder.nativeOrder();
				bufferDirectTCG.order(byteOrder);
				for(int i = 0; i < tcgCurve.getPoints().size(); i++)
				{
					final ITCGPoint point = (ITCGPoint) tcgCurve.getPoints().get(i);
					bufferDirectTCG.putDouble(point.getGain());
					// Times are made relative to the first point, so times 10, 15 and 20 become 0,
					// 5 and 10.
					bufferDirectTCG.putDouble(point.getTime() - ((ITCGPoint) tcgCurve.getPoints().get(0)).getTime()); // Starting time should be 0
				}

				HighPerformanceDataProcessing.HPDP_SetTCGContextCurve(tcgContextId, tcgCurveIdx, tcgCurve.getGainOffset(), tcgCurve.getPoints().size(), bufferDirectTCG);

				// Released once each curve has been handed over, and never reused.
				NativeMethods.BufferRelease(bufferDirectTCG);
			}
		}

		// Create working context
		workingTFMContextId = HighPerformanceDataProcessing.HPDP_CreateWorkingTFMContext(pixelXCount, pixelYCount, envelopeMode.ordinal(), envelopeAlgo.ordinal(), this.envelopeFilterCoef, filterMode.ordinal(), filterCoef, echoDynMode, gainNum, tcgContextId);
	}

	public void processTFM(final ByteBuffer rfData, int rfOffset, final ByteBuffer tfmData, int tfmOffset)
	{
		HighPerformanceDataProcessing.HPDP_ProcessTFM(workingTFMContextId, rfData, rfOffset, tfmData, tfmOffset);
	}

	public void dispose()
	{
		// Release TCG context
		if(tcgContextId != 0)
		{
			HighPerformanceDataProcessing.HPDP_DeleteTCGContext(tcgContextId);
			tcgContextId = 0;
		}

		// Release Working TFM context
		if(workingTFMContextId != 0)
		{
			HighPerformanceDataProcessing.HPDP_DeleteWorkingContext(workingTFMContextId);
			workingTFMContextId = 0;
		}
	}

	public boolean exportContext(final String strExportDirectory, String strLabel)
	{
		// If TFM correctly configured, else, may crash
		if(workingTFMContextId != 0)
		{
			// The directory and name are concatenated directly, so the directory needs a trailing
			// separator. For example, "/tmp/", label "A", context 42 and salvo 1 give
			// "/tmp/HPDP_A_42_salvoId_1.log".
			final String exportDirectory = strExportDirectory + "HPDP_" + strLabel + "_" + workingTFMContextId + "_salvoId_" + salvoId + ".log";
			LogSettings.printLn(exportDirectory);
			final boolean res = HighPerformanceDataProcessing.HPDP_ExportWorkingTFMContext(workingTFMContextId, exportDirectory);
			LogSettings.printLn(exportDirectory + " [" + (res ? "SUCCESS" : "FAILED") + "]");
			return res;
		}

		// With no working context, nothing is exported and true is returned.
		return true;
	}

	public int getSalvoId()
	{
		return salvoId;
	}

	public int getPixelXCount()
	{
		return pixelXCount;
	}

	public int getPixelZCount()
	{
		// Returns the Y pixel count taken from the settings.
		return pixelYCount;
	}

	// EchoDyn
	public boolean isEchoDynXEnabled()
	{
		return echoDynXEnabled;
	}

	public boolean isEchoDynZEnabled()
	{
		return echoDynZEnabled;
	}

	public boolean isPixelDataEnabled()
	{
		return pixelDataEnabled;
	}

}
