/*
 * Builds the per-salvo acquisition information for a platform whose timing estimates come from
 * subclasses and whose estimator library is loaded through JNA. getAcquisitionInformation casts
 * the settings to the generic form, asks the firmware and software frame-size strategies for their
 * sizes, and hands everything to createAcquisitonInformation. That method makes two passes over
 * the salvoes. The first fills shot counts, rates, durations, sampling frequencies and gate lists.
 * The second reads those durations to estimate pulser current, including per-pulse-group minima
 * and maxima for phased-array salvoes. Invalid salvoes get NaN numeric values, a zero shot count,
 * no gate array and a false phased-array flag.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import com.sun.jna.Native;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.AcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.iguana.fw.standard.settings.IIguanaHALPPEstimator;
import fr.m2m.hal.settings.data.interfaces.EFIRMode;
import fr.m2m.hal.settings.data.interfaces.ESignalType;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoInvalid;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class GenericGen2FwGenericAcquisitionInformationGenerator extends AGenericFwGenericAcquisitionInformationGenerator
{
	/**
	 * Native estimator handle, created once in the constructor, held in a final field and exposed
	 * to subclasses through getHalppe.
	 */
	private final IIguanaHALPPEstimator halppe;

	public final IIguanaHALPPEstimator getHalppe()
	{
		return halppe;
	}

	/**
	 * Captures one salvo's settings as final primitive fields when it is constructed, so later
	 * changes to the salvo do not show up in an existing context; the field names follow the
	 * parameters of the HALPPE_GEN1 estimator functions.
	 */
	protected class HALPPEContext
	{
		public final double material_time;
		public final double water_time;
		public final double sampling_frequency;
		public final boolean avg_enabled;
		public final int avg_quantity;
		public final boolean conv_enabled;
		public final boolean iir_enabled;
		public final boolean fir_enabled;
		public final boolean envelop_enabled;
		public final boolean tcg_enabled;
		public final int main_gate_decimation_factor;
		public final boolean enable_dscan_gate;
		public final int dscan_gate_decimation_factor;
		public final int pulse_width;
		public final int shot_count;
		public final double prf_hz;
		
		/**
		 * Reads timing, filter, averaging and emission settings directly, then scans the gates for
		 * the one gate that carries signal output. Throws HALException when more than one gate has
		 * signals enabled or when a gate lists more than two decimation factors.
		 */
		public HALPPEContext(ISalvo salvo)
		{
			// Only the first timeslot is consulted, so TCG counts as enabled for the whole salvo
			// whenever timeslot 0 has a curve.
			ITimeslot timeslot = salvo.getTimeslot(0);

			material_time = salvo.getSamplingDepth();
			// Water time is the sampling delay plus its offset, e.g. delay 5 and offset 2 give 7.
			water_time = salvo.getSamplingDelay() + salvo.getSamplingDelayOffset();
			sampling_frequency = salvo.getTransducerReception().getSamplingFrequency();
			avg_quantity = salvo.getTransducerReception().getAverageMode().getStep();
			// A step of 1 means no averaging, so the flag is set only for a step of 2 or more.
			avg_enabled = avg_quantity > 1;
			// Conventional processing is taken as the inverse of phased-array emission.
			conv_enabled = !salvo.getTransducerEmission().isPhasedArray();
			iir_enabled = salvo.isIirFilterEnabled();
			fir_enabled = salvo.getFIR().getFIRMode() != EFIRMode.FIR_OFF;
			envelop_enabled = salvo.getSignalType() == ESignalType.ENVELOPE;
			tcg_enabled = timeslot.getTCGCurve() != null;
			// The int cast truncates toward zero, e.g. a pulse width of 99.8 becomes 99.
			pulse_width = (int)salvo.getTransducerEmission().getPulseWidth();
			
			shot_count = salvo.getTimeslotCount();
			// PRF is scaled by 1e6, e.g. 0.002 from getPRF gives 2000.
			prf_hz = salvo.getPRF() * 1e6;

			// Locals use -1 to mean "not set" because the final fields can be assigned only once,
			// after the swap below has settled the order.
			int main_gate_decimation_factor = -1;
			boolean enable_dscan_gate = false;
			int dscan_gate_decimation_factor = -1;

			boolean signalGateFound = false;

			// Gates with an empty signal collection leave both factors untouched, so only the
			// single signal gate sets them.
			for (IGate gate : salvo.getGates())
			{				
				if (gate.getSignalEnabled().size() > 0)
				{
					// A second non-empty gate fails here, before the count check below runs for
					// it.
					if (signalGateFound)
					{
						throw new HALException("Too many signal gate (only one can be used)");
					}
					signalGateFound = true;
				}
				
				// The first factor read becomes the main one and the second the dscan one; which
				// comes first depends on the iteration order of the collection returned by
				// getSignalEnabled.
				if (gate.getSignalEnabled().size() > 2)
					throw new HALException("Too many signal gate decimation (" + gate.getSignalEnabled().size() + ")");
				
				Iterator<Integer> iteratorSignal = gate.getSignalEnabled().iterator();
				if (iteratorSignal.hasNext()) main_gate_decimation_factor = iteratorSignal.next();
				if (iteratorSignal.hasNext()) dscan_gate_decimation_factor = iteratorSignal.next();
			}
			if (main_gate_decimation_factor == -1)
			{
				//can happen if the user disable the signal in the single gate
				main_gate_decimation_factor = 1;
				enable_dscan_gate = false;
				dscan_gate_decimation_factor = -1;
			}
			else if (dscan_gate_decimation_factor != -1)
			{
				// Two factors turn the dscan gate on.
				enable_dscan_gate = true;
				// Example: factors read as 8 then 2 end up as main 2 and dscan 8 after the swap.
				if (main_gate_decimation_factor > dscan_gate_decimation_factor)
				{
					// keep the smallest decimation factor as the main one
					int temp = main_gate_decimation_factor;
					main_gate_decimation_factor = dscan_gate_decimation_factor;
					dscan_gate_decimation_factor = temp;					
				}
			}

			this.main_gate_decimation_factor = main_gate_decimation_factor;
			this.enable_dscan_gate = enable_dscan_gate;
			this.dscan_gate_decimation_factor = dscan_gate_decimation_factor;
		}

	}
	
	/**
	 * Loads HALPPEstimator.dll through JNA Native.load, bound to IIguanaHALPPEstimator with its
	 * OPTIONS, once per generator instance; the remaining arguments go to the superclass.
	 */
	public GenericGen2FwGenericAcquisitionInformationGenerator(
			IPlatformProperties properties,
			File fwRootFolder, 
			IHALFirmwareProperties firmwareProperties,
			IPlatformTools tools,
			IFrameSize frameSizeFw,
			IFrameSize frameSizeSw)
	{
		super(properties, firmwareProperties, tools, frameSizeFw, frameSizeSw);

		this.halppe = Native.load("HALPPEstimator.dll", IIguanaHALPPEstimator.class, IIguanaHALPPEstimator.OPTIONS);
	}

	/**
	 * INFO-level logger named HALPPE; every log call in this class is guarded by
	 * LogSettings.LOG_HALPPE_INFO, so message strings are built only when that flag is on.
	 */
	private static final Logger logger = Logger.getLogger("HALPPE");
	public static void log(String message)
	{
		logger.log(Level.INFO, message);
	}


	/**
	 * The cast requires generic settings data, and any other IFullSettingsData implementation
	 * fails with ClassCastException. Frame sizes come from both frame-size strategies and the
	 * storage limit from the platform properties.
	 */
	@Override
	public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData fullSettingsData)
	{
		IFullSettingsDataGeneric data = (IFullSettingsDataGeneric) fullSettingsData;
		return createAcquisitonInformation(
				data, 
				getFrameSizeFw().getFrameSize(data),
				getFrameSizeSw().getFrameSize(data),
				getPlatformProperties().getStorageSpeedMax());
	}

	/**
	 * Compute the duration of any salvo (TFM and CONV) using the maximum pulser frequency.
	 * @param data the data set to use.
	 * @param salvoIdx the index of the salvo to compute.
	 * @return the duration of the salvo (ns).
	 */
	public abstract double computeSalvoDurationAtMaxFreq(IFullSettingsDataGeneric data, int salvoIdx);
	
	/**
	 * Compute the duration of any salvo using the user PRF.
	 * @param data the data set to use.
	 * @param salvoIdx the index of the salvo to compute.
	 * @return the duration of the salvo (ns).
	 */
	public abstract double computeSalvoDurationAtUserFreq(IFullSettingsDataGeneric data, int salvoIdx);
	
	/**
	 * Compute the duration of any processing of one shot.
	 * @param data the data set to use.
	 * @param salvoIdx the index of the salvo to compute.
	 * @return the duration of the process of one shot (ns). 
	 */
	public abstract double computeProcessShotDuration(IFullSettingsDataGeneric data, int salvoIdx);

	/**
	 * Arrays are indexed by salvo position in data.getSalvoes(). The second loop reads
	 * salvoDurationsAtMaxFreq, salvoDurationsAtUserFreq and shotCounts filled by the first, so the
	 * two passes must run in this order.
	 */
	private IAcquisitionInformationEx createAcquisitonInformation(
			IFullSettingsDataGeneric data,
			int frameSizeFw,
			int frameSizeSw,
			double storageSpeedMax)
	{
		int salvoCount = data.getSalvoes().size();

		int[] shotCounts = new int[salvoCount];
		double[] prfs = new double[salvoCount];
		double[] averageDutyCycles = new double[salvoCount];
		double[] salvoDurationsAtMaxFreq = new double[salvoCount];
		double[] salvoDurationsAtUserFreq = new double[salvoCount];
		double[] samplingFrequencies = new double[salvoCount];
		IGate[][] gateSignals = new IGate[salvoCount][];

		for (int salvoIdx : MathUtil.count(salvoCount))
		{	
			// Invalid salvoes skip every estimator call and get a zero shot count and NaN values;
			// their gateSignals entry stays null.
			if (data.getSalvoes().get(salvoIdx) instanceof ISalvoInvalid)
			{
				shotCounts[salvoIdx] = 0;
				salvoDurationsAtMaxFreq[salvoIdx] = Double.NaN;
				averageDutyCycles[salvoIdx] = Double.NaN;
				prfs[salvoIdx] = Double.NaN;
				salvoDurationsAtUserFreq[salvoIdx] = Double.NaN;
				samplingFrequencies[salvoIdx] = Double.NaN;
			}
			else
			{
				shotCounts[salvoIdx] = data.getSalvoes().get(salvoIdx).getTimeslotCount();
				salvoDurationsAtMaxFreq[salvoIdx] = computeSalvoDurationAtMaxFreq(data, salvoIdx);
				// The processed shot duration is inverted, scaled by 1e6 and clamped to the
				// platform PRF range. For example, 2000 ns gives 500 before clamping.
				averageDutyCycles[salvoIdx] = 1_000_000. / computeProcessShotDuration(data, salvoIdx);
				averageDutyCycles[salvoIdx] = MathUtil.clamp(averageDutyCycles[salvoIdx], getPlatformProperties().getPrfMin(), getPlatformProperties().getPrfMax());
				// Uses the same 1e6 scaling as prf_hz in HALPPEContext.
				prfs[salvoIdx] = data.getSalvoes().get(salvoIdx).getPRF() * 1e6;
				salvoDurationsAtUserFreq[salvoIdx] = computeSalvoDurationAtUserFreq(data, salvoIdx);

				// Only ISalvo instances carry gates; other valid salvo kinds leave a null entry.
				if (data.getSalvoes().get(salvoIdx) instanceof ISalvo)
				{
					gateSignals[salvoIdx] = ((ISalvo) data.getSalvoes().get(salvoIdx)).getGates().stream().toArray(IGate[]::new);
				}
				samplingFrequencies[salvoIdx] = data.getSalvoes().get(salvoIdx).getTransducerReception().getSamplingFrequency();				
			}
		}

		// Only the phased-array branch below writes the group minimum and maximum, so those
		// entries stay 0 for conventional salvoes; isPA stays false for invalid ones.
		double[] currentPulserIntensity = new double[salvoCount];
		double[] currentMinGroupIntensity = new double[salvoCount];
		double[] currentMaxGroupIntensity = new double[salvoCount];

		double[] currentPulserIntensityAtMaxFreq = new double[salvoCount];
		double[] currentMinGroupIntensityAtMaxFreq = new double[salvoCount];
		double[] currentMaxGroupIntensityAtMaxFreq = new double[salvoCount];
		
		double[] pulseWidthsNs = new double[salvoCount];
		boolean[] isPA = new boolean[salvoCount];

		for (int salvoIdx = 0; salvoIdx < salvoCount; ++salvoIdx)
		{
			ISalvoBase salvo = data.getSalvoes().get(salvoIdx);
			if (salvo instanceof ISalvoInvalid)
			{
				pulseWidthsNs[salvoIdx] = Double.NaN;

				currentMinGroupIntensity[salvoIdx] = Double.NaN;
				currentMaxGroupIntensity[salvoIdx] = Double.NaN;

				currentMinGroupIntensityAtMaxFreq[salvoIdx] = Double.NaN;
				currentMaxGroupIntensityAtMaxFreq[salvoIdx] = Double.NaN;

				currentPulserIntensity[salvoIdx] = Double.NaN;
				currentPulserIntensityAtMaxFreq[salvoIdx] = Double.NaN;
			}
			else
			{
				ITransducerEmission transducerEmission = salvo.getTransducerEmission(); 

				pulseWidthsNs[salvoIdx] = transducerEmission.getPulseWidth();
				isPA[salvoIdx] = transducerEmission.isPhasedArray();

				if (transducerEmission.isPhasedArray())
				{
					// Per-shot time is the salvo duration divided by its shot count, e.g. 100000
					// ns over 50 shots gives 2000 ns. It is computed once at the user rate and
					// once at the maximum rate.
					double intensityMA = computePulserIntensityPA(transducerEmission.getPulseTension(), transducerEmission.getPulseWidth(), salvoDurationsAtUserFreq[salvoIdx] / shotCounts[salvoIdx]);
					double intensityAtMaxFreqMA = computePulserIntensityPA(transducerEmission.getPulseTension(), transducerEmission.getPulseWidth(), salvoDurationsAtMaxFreq[salvoIdx] / shotCounts[salvoIdx]);

					double minGroupIntensityMA = Double.POSITIVE_INFINITY;
					double maxGroupIntensityMA = Double.NEGATIVE_INFINITY;

					double minGroupIntensityAtMaxFreqMA = Double.POSITIVE_INFINITY;
					double maxGroupIntensityAtMaxFreqMA = Double.NEGATIVE_INFINITY;

					// One slot per pulse group value found in pulseGroup, 0 to 15.
					double[] currentPulseGroupIntensity = new double[16];
					double[] currentPulseGroupIntensityAtMaxFreq = new double[16];

					// Within each timeslot, every active emission channel adds the same per-pulser
					// current to its group. The min and max are then taken over all 16 groups,
					// idle ones included, so any unused group gives a minimum of 0. For example,
					// two channels in group 3 at 5 give group 3 a total of 10, a min of 0 and a
					// max of 10.
					for (ITimeslotBase timeslot : salvo.getTimeslots())
					{
						for (int emissionChannelIdx : timeslot.getEmissionActiveChannels())
						{
							// The emission channel maps to an acquisition channel that indexes
							// pulseGroup. That table has 128 entries, so mapped channels must fall
							// in 0 to 127.
							int controlledAcqChannel = transducerEmission.getChannelMapping(emissionChannelIdx);
							int group = pulseGroup[controlledAcqChannel];

							currentPulseGroupIntensity[group] += intensityMA;					
							currentPulseGroupIntensityAtMaxFreq[group] += intensityAtMaxFreqMA;	
						}

						for (double groupIntensity : currentPulseGroupIntensity)
						{
							if (groupIntensity < minGroupIntensityMA) minGroupIntensityMA = groupIntensity;
							if (groupIntensity > maxGroupIntensityMA) maxGroupIntensityMA = groupIntensity;
						}		
						for (double groupIntensity : currentPulseGroupIntensityAtMaxFreq)
						{
							if (groupIntensity < minGroupIntensityAtMaxFreqMA) minGroupIntensityAtMaxFreqMA = groupIntensity;
							if (groupIntensity > maxGroupIntensityAtMaxFreqMA) maxGroupIntensityAtMaxFreqMA = groupIntensity;
						}

						// Clearing makes each timeslot's sums stand alone; without it, totals
						// would build up across the salvo.
						Arrays.fill(currentPulseGroupIntensity, 0);
						Arrays.fill(currentPulseGroupIntensityAtMaxFreq, 0);
					}	

					// With no timeslots, the minima stay at positive infinity and the maxima at
					// negative infinity.
					currentMinGroupIntensity[salvoIdx] = minGroupIntensityMA;
					currentMaxGroupIntensity[salvoIdx] = maxGroupIntensityMA;
					currentMinGroupIntensityAtMaxFreq[salvoIdx] = minGroupIntensityAtMaxFreqMA;
					currentMaxGroupIntensityAtMaxFreq[salvoIdx] = maxGroupIntensityAtMaxFreqMA;
										
					currentPulserIntensity[salvoIdx] = intensityMA;
					currentPulserIntensityAtMaxFreq[salvoIdx] = intensityAtMaxFreqMA;

				}
				else
				{
					// Conventional salvoes compute only the average and maximum-rate current,
					// using the conventional formula.
					double intensityMA = computePulserIntensityConv(transducerEmission.getPulseTension(), transducerEmission.getPulseWidth(), salvoDurationsAtUserFreq[salvoIdx] / shotCounts[salvoIdx]);
					double intensityAtMaxFreqMA = computePulserIntensityConv(transducerEmission.getPulseTension(), transducerEmission.getPulseWidth(), salvoDurationsAtMaxFreq[salvoIdx] / shotCounts[salvoIdx]);
	
					currentPulserIntensity[salvoIdx] = intensityMA;
					currentPulserIntensityAtMaxFreq[salvoIdx] = intensityAtMaxFreqMA;
				}
			}

			// Also runs for invalid salvoes, which then log NaN.
			if (LogSettings.LOG_HALPPE_INFO)
			{ 
				log("SalvoIdx #" + salvoIdx + ": currentAverageIntensity=" + currentPulserIntensity[salvoIdx]);
				log("SalvoIdx #" + salvoIdx + ": averageIntensityAtMaxFreq=" + currentPulserIntensityAtMaxFreq[salvoIdx]);			
			}

		}
		
		// Many arguments are same-typed arrays in a row, so swapping two would still compile; the
		// order must match the AcquisitionInformation constructor.
		IAcquisitionInformationEx acquisitionInformation = new AcquisitionInformation(
				frameSizeFw, 
				frameSizeSw, 
				salvoCount, 
				storageSpeedMax, 
				data.getTrigger(),
				shotCounts, 
				prfs, 
				averageDutyCycles, 
				salvoDurationsAtMaxFreq, 
				salvoDurationsAtUserFreq, 
				samplingFrequencies, 
				gateSignals, 
				currentPulserIntensity,
				currentPulserIntensityAtMaxFreq,
				currentMinGroupIntensity,
				currentMaxGroupIntensity,
				currentMinGroupIntensityAtMaxFreq,
				currentMaxGroupIntensityAtMaxFreq,
				pulseWidthsNs,
				isPA);

		// Logs the whole result through its toString only when the HALPPE flag is on.
		if (LogSettings.LOG_HALPPE_INFO) { log(acquisitionInformation.toString()); };
		return acquisitionInformation;
	}
	

	/**
	 * Current is the pulse's fraction of the shot, times the tension, times 1.015, divided by
	 * 55.5. For example, 100 ns in a 2000 ns shot at 100 V gives 0.05 * 100 * 1.015 / 55.5 ≈
	 * 0.091. The "< 32 mA" in the log is text only; nothing here enforces it.
	 */
	private static double computePulserIntensityConv(double pulseTensionV, double pulseWidthNs, double shotDurationNs)
	{
		double intensity = ((pulseWidthNs / shotDurationNs) * pulseTensionV  * 1.015) / 55.5;

		if (LogSettings.LOG_HALPPE_INFO) 
		{ 
			log("----- computePulserIntensity ----");
			log("ht=" + pulseTensionV);
			log("pulseWidthNs=" + pulseWidthNs);
			log("shotDuration=" + shotDurationNs);
			log("res=" + intensity + "mA (< 32 mA)");
			log("----- ---------------------- ----");
		};
		return intensity;
	} 

	/**
	 * Converts each acquisition channel into its pulse group (16 groups).
	 */
	private final int[] pulseGroup = new int[]
			{
					1,	0,	1,	0,	3,	2,	3,	2,	9,	8,	9,	8,	11,	10,	11,	10, 
					1,	0,	1,	0,	3,	2,	3,	2,	9,	8,	9,	8,	11,	10,	11,	10,
					5,	4,	5,	4,	7,	6,	7,	6,	13,	12,	13,	12,	15,	14,	15,	14, 
					5,	4,	5,	4,	7,	6,	7,	6,	13,	12,	13,	12,	15,	14,	15,	14,
					1,	0,	1,	0,	3,	2,	3,	2,	9,	8,	9,	8,	11,	10,	11,	10, 
					1,	0,	1,	0,	3,	2,	3,	2,	9,	8,	9,	8,	11,	10,	11,	10,
					5,	4,	5,	4,	7,	6,	7,	6,	13,	12,	13,	12,	15,	14,	15,	14, 
					5,	4,	5,	4,	7,	6,	7,	6,	13,	12,	13,	12,	15,	14,	15,	14,

			};

	/**
	 * Unlike the conventional formula, this adds 10 to the pulse width and divides by 58.5. For
	 * example, 100 ns in a 2000 ns shot at 100 V gives 110 / 2000 * 100 * 1.015 / 58.5 ≈ 0.095.
	 * The "< 80 mA" in the log is not enforced.
	 */
	private static double computePulserIntensityPA(double pulseTensionV, double pulseWidthNs, double shotDurationNs)
	{	
		double intensity = (((pulseWidthNs + 10) / shotDurationNs) * pulseTensionV  * 1.015) / 58.5;

		if (LogSettings.LOG_HALPPE_INFO) 
		{ 
			log("----- computePulserIntensity ----");
			log("ht=" + pulseTensionV);
			log("pulseWidthNs=" + pulseWidthNs);
			log("shotDuration=" + shotDurationNs);
			log("res=" + intensity + "mA (< 80 mA)");
			log("----- ---------------------- ----");
		};
		return intensity;
	}
}
