/*
 * Builds the acquisition-information summary for a full generic settings object. It takes the
 * firmware and software frame sizes from the frame-size helpers and the maximum storage speed from
 * the platform properties, then fills one entry per salvo in parallel arrays of shot count,
 * frequencies, durations, gates, sampling frequency, pulse width and phased-array flag. Subclasses
 * supply the three duration computations, in µs. The constructor also loads the native
 * HALPPEstimator library through JNA, exposed by getHalppe, and HALPPEContext flattens one salvo
 * into plain values alongside it.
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
import fr.m2m.hal.settings.data.interfaces.EFIRMode;
import fr.m2m.hal.settings.data.interfaces.ESignalType;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoInvalid;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class GenericGen1FwGenericAcquisitionInformationGenerator extends AGenericFwGenericAcquisitionInformationGenerator {

	/**
	 * Immutable snapshot of one salvo. Building it also checks that at most one gate carries
	 * signals and that this gate has no more than two decimation factors.
	 */
	protected class HALPPEContext {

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

		public HALPPEContext(ISalvo s) {
			final ITimeslot timeslot0 = s.getTimeslot(0);

			material_time = s.getSamplingDepth();
			// The water time includes the delay offset, so it is the effective sampling delay
			// rather than the raw setting.
			water_time = s.getSamplingDelay() + s.getSamplingDelayOffset();
			sampling_frequency = s.getTransducerReception().getSamplingFrequency();
			avg_quantity = s.getTransducerReception().getAverageMode().getStep();
			// An averaging step of 1 means no averaging, so averaging counts as enabled only for a
			// step above 1.
			avg_enabled = (avg_quantity > 1);
			conv_enabled = !s.getTransducerEmission().isPhasedArray();
			iir_enabled = s.isIirFilterEnabled();
			fir_enabled = s.getFIR().getFIRMode() != EFIRMode.FIR_OFF;
			envelop_enabled = s.getSignalType() == ESignalType.ENVELOPE;
			// TCG is decided from timeslot 0 alone.
			tcg_enabled = timeslot0.getTCGCurve() != null;
			pulse_width = (int) s.getTransducerEmission().getPulseWidth();
			shot_count = s.getTimeslotCount();

			// The salvo PRF is multiplied by 1e6 to give the value stored as prf_hz; the
			// acquisition information below applies the same scaling.
			prf_hz = s.getPRF() * 1e6;

			// -1 means "not found yet" and is tested after the loop to choose the defaults.
			int main_gate_decimation_factor_local = -1;
			int dscan_gate_decimation_factor_local = -1;
			boolean enable_dscan_gate_local = false;

			int found_gate_count = 0;
			// Check for signal gate to determine which decimation is associated to each
			// of those
			for (IGate g : s.getGates()) {
				// Check if gate has signals enabled
				if (g.getSignalEnabled().size() > 0) {
					// A second gate with any enabled signal is rejected, so the decimations read
					// below always come from a single gate.
					if (found_gate_count != 0) {
						throw new HALException("Too many signal gate (only one can be used)");
					}
					found_gate_count++;
				}

				if (g.getSignalEnabled().size() > 2) {
					throw new HALException("Too many signal gate decimation (" + g.getSignalEnabled().size() + ")");
				}

				// The first decimation in the gate's iteration order goes to the main gate and the
				// second to the D-scan gate; gates with no signals leave both values as they were.
				Iterator<Integer> decimations = g.getSignalEnabled().iterator();
				if (decimations.hasNext()) {
					main_gate_decimation_factor_local = decimations.next();
				}
				if (decimations.hasNext()) {
					dscan_gate_decimation_factor_local = decimations.next();
				}
			}

			// With no signal gate, the main decimation falls back to 1 and the D-scan gate stays
			// disabled.
			if (main_gate_decimation_factor_local == -1) {
				// No signal gate enabled: default decimation and no D scan gate
				main_gate_decimation_factor_local = 1;
				enable_dscan_gate_local = false;
				dscan_gate_decimation_factor_local = -1;
			} else if (dscan_gate_decimation_factor_local != -1) {
				// 2 decimation given, if the first one is superior invert them
				enable_dscan_gate_local = true;
				// The smaller factor always becomes the main gate; for example, decimations 4 and
				// 2 give main 2 and D-scan 4.
				if (main_gate_decimation_factor_local > dscan_gate_decimation_factor_local) {
					int tmp_dec = main_gate_decimation_factor_local;
					main_gate_decimation_factor_local = dscan_gate_decimation_factor_local;
					dscan_gate_decimation_factor_local = tmp_dec;
				}
			}

			main_gate_decimation_factor = main_gate_decimation_factor_local;
			enable_dscan_gate = enable_dscan_gate_local;
			dscan_gate_decimation_factor = dscan_gate_decimation_factor_local;
		}
	};

	private final IGen1HALPPEstimator halppe;
	private static final Logger logger = Logger.getLogger("HALPPE");

	final public IGen1HALPPEstimator getHalppe() {
		return this.halppe;
	}

	public GenericGen1FwGenericAcquisitionInformationGenerator(IPlatformProperties platformProperties,
			File hwCfgFolder, IHALFirmwareProperties firmwareProperties, IPlatformTools tools, IFrameSize frameSizeFw,
			IFrameSize frameSizeSw) {
		super(platformProperties, firmwareProperties, tools, frameSizeFw, frameSizeSw);
		this.halppe = Native.load("HALPPEstimator.dll", IGen1HALPPEstimator.class, IGen1HALPPEstimator.OPTIONS);
	}

	public static void log(String message) {
		// Logging happens only when LogSettings.LOG_ACQUISITION_INFO is set, and then at INFO
		// level.
		if (LogSettings.LOG_ACQUISITION_INFO) {
			logger.log(Level.INFO, message);
		}
	}

	@Override
	public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData fullSettings) {
		// The caller must pass generic settings; any other IFullSettingsData implementation fails
		// this cast with a ClassCastException.
		IFullSettingsDataGeneric genericFullSettings = (IFullSettingsDataGeneric) fullSettings;

		int frameSizeFw = getFrameSizeFw().getFrameSize(genericFullSettings);
		int frameSizeSw = getFrameSizeSw().getFrameSize(genericFullSettings);
		double acquisitionStorageSpeedMaxMBs = getPlatformProperties().getStorageSpeedMax();

		return createAcquisitonInformation(genericFullSettings, frameSizeFw, frameSizeSw, acquisitionStorageSpeedMaxMBs);
	}

	/**
	 * In µS.
	 */
	public abstract double computeSalvoDurationAtMaxFreq(IFullSettingsDataGeneric fullSettings, int salvoIdx);

	/**
	 * In µS.
	 */
	public abstract double computeSalvoDurationAtUserFreq(IFullSettingsDataGeneric fullSettings, int salvoIdx);

	/**
	 * In µS.
	 */
	public abstract double computeProcessShotDuration(IFullSettingsDataGeneric fullSettings, int salvoIdx);

	private IAcquisitionInformationEx createAcquisitonInformation(IFullSettingsDataGeneric settings, int frameSizeFw,
			int frameSizeSw, double acquisitionStorageSpeedMaxMBs) {
		final int salvoCount = settings.getSalvoes().size();

		final int[] salvoPartShotCount = new int[salvoCount];
		final double[] salvoPartFrequency = new double[salvoCount];
		final double[] processShotPartFrequency = new double[salvoCount];
		final double[] salvoDuration = new double[salvoCount];
		final double[] salvoDurationAtGivenFrequency = new double[salvoCount];
		final double[] salvoAcquisitionFrequencies = new double[salvoCount];
		final IGate[][] gatesForEachSalvo = new IGate[salvoCount][];
		final double[] salvoPulseWidth = new double[salvoCount];
		final boolean[] isPA = new boolean[salvoCount];

		for (int salvoIdx = 0; salvoIdx < salvoCount; ++salvoIdx) {
			// An invalid salvo still keeps its slot so indices stay aligned: its shot count is 0,
			// its numeric fields are NaN, its gates stay null and its isPA flag stays false.
			if (settings.getSalvoes().get(salvoIdx) instanceof ISalvoInvalid) {
				salvoPartShotCount[salvoIdx] = 0;
				salvoDuration[salvoIdx] = Double.NaN;
				processShotPartFrequency[salvoIdx] = Double.NaN;
				salvoPartFrequency[salvoIdx] = Double.NaN;
				salvoDurationAtGivenFrequency[salvoIdx] = Double.NaN;
				salvoAcquisitionFrequencies[salvoIdx] = Double.NaN;
				salvoPulseWidth[salvoIdx] = Double.NaN;
				continue;
			}
			salvoPartShotCount[salvoIdx] = settings.getSalvoes().get(salvoIdx).getTimeslotCount();

			salvoDuration[salvoIdx] = computeSalvoDurationAtMaxFreq(settings, salvoIdx);

			// Converts the process-shot duration in µs to a frequency in Hz and clamps it to the
			// platform's PRF range; for example, 250 µs gives 4000 Hz before clamping.
			processShotPartFrequency[salvoIdx] = 1e6 / computeProcessShotDuration(settings, salvoIdx);
			processShotPartFrequency[salvoIdx] = MathUtil.clamp(processShotPartFrequency[salvoIdx],
					getPlatformProperties().getPrfMin(), getPlatformProperties().getPrfMax());

			salvoPartFrequency[salvoIdx] = settings.getSalvoes().get(salvoIdx).getPRF() * 1e6;

			salvoDurationAtGivenFrequency[salvoIdx] = computeSalvoDurationAtUserFreq(settings, salvoIdx);

			// Only full ISalvo instances expose gates; for other salvo kinds the entry stays null.
			if (settings.getSalvoes().get(salvoIdx) instanceof ISalvo) {
				gatesForEachSalvo[salvoIdx] = ((ISalvo) settings.getSalvoes().get(salvoIdx)).getGates().stream()
						.toArray(IGate[]::new);
			}

			salvoAcquisitionFrequencies[salvoIdx] = settings.getSalvoes().get(salvoIdx).getTransducerReception()
					.getSamplingFrequency();

			salvoPulseWidth[salvoIdx] = settings.getSalvoes().get(salvoIdx).getTransducerEmission().getPulseWidth();
			isPA[salvoIdx] = settings.getSalvoes().get(salvoIdx).getTransducerEmission().isPhasedArray();
		}

		// These fields are left at 0
		final double[] salvoMaterialRange = new double[salvoCount];
		final double[] salvoWaterPathLength = new double[salvoCount];
		final double[] salvoMaterialPathLength = new double[salvoCount];
		final double[] salvoMaterialFrequencies = new double[salvoCount];
		final double[] salvoWaterFrequencies = new double[salvoCount];
		final double[] salvoWaterRange = new double[salvoCount];

		// Arguments are positional and several share a type, so their order must match the
		// AcquisitionInformation constructor exactly; note that the material range comes before
		// the water range, and the path lengths follow in the order material then water.
		IAcquisitionInformationEx information = new AcquisitionInformation(frameSizeFw, frameSizeSw, salvoCount,
				acquisitionStorageSpeedMaxMBs, settings.getTrigger(), salvoPartShotCount, salvoPartFrequency,
				processShotPartFrequency, salvoDuration, salvoDurationAtGivenFrequency, salvoAcquisitionFrequencies,
				gatesForEachSalvo, salvoMaterialRange, salvoWaterRange, salvoMaterialPathLength, salvoWaterPathLength,
				salvoMaterialFrequencies, salvoWaterFrequencies, salvoPulseWidth, isPA);

		// The whole summary is logged through log(), so it appears only when acquisition-info
		// logging is enabled.
		log(information.toString());
		return information;
	}

}
