/*
 * Estimates salvo and shot timing by calling the HALPPE engine reached through getHalppe(), after
 * the constructor loads HALPPConfig.ini from the configuration folder. Each public method looks up
 * the salvo by id in the full settings and dispatches on its runtime type. Conventional ISalvo
 * salvoes are unpacked through an HALPPEContext, while ISalvoTFM salvoes have their parameters
 * read directly. Salvo durations are computed either at the maximum rate or at the salvo's PRF,
 * and the shot duration covers a single shot. When LogSettings.LOG_HALPPE_INFO is set, each
 * computation logs its inputs and the returned duration.
 */
package fr.m2m.hal.platform.portable.iguana.fw.tfm.settings;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gen2.fw.tfm.settings.frame.Gen2SwTFMFrameSize;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GenericGen2FwGenericAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.frame.GekkoGenericFwTFMFrameSizeV13;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoInvalid;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class IguanaFwTFMAcquisitionInformationGenerator extends
		GenericGen2FwGenericAcquisitionInformationGenerator {

	/**
	 * Hands the base class two frame-size helpers, then loads the HALPPE configuration. Because
	 * the load happens here, a generator that exists has a loaded configuration, and a failed load
	 * aborts construction with HALInternalException.
	 */
	public IguanaFwTFMAcquisitionInformationGenerator(IPlatformProperties theProperties, File configurationFolder, IHALFirmwareProperties firmwareProperties, IPlatformTools platformTools) {
		super(theProperties, configurationFolder, firmwareProperties, platformTools,
				new GekkoGenericFwTFMFrameSizeV13(platformTools),
				new Gen2SwTFMFrameSize(platformTools));

		// The file name is fixed. getAbsolutePath resolves a relative configurationFolder against
		// the current working directory before the path is passed on.
		File configFile = new File(configurationFolder, "HALPPConfig.ini");
		boolean isConfigLoaded = getHalppe().HALPPE_IGU_TFM_LoadConfig(configFile.getAbsolutePath());

		if (!isConfigLoaded) {
			throw new HALInternalException("Fail to load HALPPE configuration !");
		}
	}

	/**
	 * Computes the whole-salvo duration at the maximum rate, chosen by the salvo's runtime type.
	 * The type checks run in order, so an object implementing both ISalvo and ISalvoTFM takes the
	 * ISalvo path. An ISalvoInvalid yields NaN rather than an exception, and NaN propagates
	 * through any arithmetic the caller does with it.
	 */
	@Override
	public double computeSalvoDurationAtMaxFreq(IFullSettingsDataGeneric fullSettings,
			int salvoId) {
		ISalvoBase salvo = fullSettings.getSalvoes().get(salvoId);
		double halppeDuration;
		
		if (salvo instanceof ISalvo) {
			halppeDuration = computeSalvoDurationAtMaxFreq((ISalvo) salvo);
		}
		else if (salvo instanceof ISalvoTFM) {
			halppeDuration = computeSalvoDurationAtMaxFreq((ISalvoTFM) salvo);
		}
		else if (salvo instanceof ISalvoInvalid) {
			halppeDuration = Double.NaN;
		}
		else {
			// A null entry matches no instanceof test and reaches this line, where
			// salvo.getClass() throws NullPointerException instead of the HAL exception.
			throw new HALUnsupportedOperationException("Type of salvo <" + salvo.getClass() + "> not supported");
		}
		
		return halppeDuration;
	}
	
	/**
	 * Uses the same dispatch as the maximum-rate method, with NaN for ISalvoInvalid and an
	 * exception for unknown types, but each branch computes the duration at the salvo's own PRF.
	 */
	@Override
	public double computeSalvoDurationAtUserFreq(IFullSettingsDataGeneric fullSettings, int salvoId) {
		ISalvoBase salvo = fullSettings.getSalvoes().get(salvoId);
		double halppeDuration;
		
		if (salvo instanceof ISalvo) {
			halppeDuration = computeSalvoDurationAtUserFreq((ISalvo) salvo);
		}
		else if (salvo instanceof ISalvoTFM) {
			halppeDuration = computeSalvoDurationAtUserFreq((ISalvoTFM) salvo);
		}
		else if (salvo instanceof ISalvoInvalid) {
			halppeDuration = Double.NaN;
		}
		else {
			throw new HALUnsupportedOperationException("Type of salvo <" + salvo.getClass() + "> not supported");
		}
		
		return halppeDuration;
	}
	
	/**
	 * For a conventional salvo at maximum rate, HALPPEContext unpacks the salvo into the flat
	 * argument list the HALPPE call takes. That list covers the averaging quantity, filter and
	 * gate flags, decimation factors and pulse width.
	 */
	private double computeSalvoDurationAtMaxFreq(ISalvo salvo) {
		HALPPEContext halppeContext = new HALPPEContext(salvo);
		double halppeDuration = getHalppe().HALPPE_IGU_TFM_compute_salvo_conv_total_process_time(halppeContext.material_time, 
				halppeContext.water_time, 
				halppeContext.sampling_frequency, 
				halppeContext.avg_enabled, 
				halppeContext.avg_quantity, 
				halppeContext.iir_enabled, 
				halppeContext.fir_enabled, 
				halppeContext.envelop_enabled, 
				halppeContext.tcg_enabled, 
				halppeContext.main_gate_decimation_factor, 
				halppeContext.enable_dscan_gate, 
				halppeContext.dscan_gate_decimation_factor, 
				halppeContext.pulse_width);

		// The message is only built when the flag is set, one argument per line, ending with the
		// returned duration.
		if(LogSettings.LOG_HALPPE_INFO) 
		{
			StringBuilder sb = new StringBuilder();
			sb.append("HALPPE_IGU_TFM_compute_salvo_conv_total_process_time(");
			sb.append(System.lineSeparator());
			sb.append("\tmaterial_time=" + halppeContext.material_time);
			sb.append(System.lineSeparator());
			sb.append("\twater_time=" + halppeContext.water_time);
			sb.append(System.lineSeparator());
			sb.append("\tsampling_frequency=" + halppeContext.sampling_frequency);
			sb.append(System.lineSeparator());
			sb.append("\tavg_enabled=" + halppeContext.avg_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tavg_quantity=" + halppeContext.avg_quantity);
			sb.append(System.lineSeparator());
			sb.append("\tiir_enabled=" + halppeContext.iir_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tfir_enabled=" + halppeContext.fir_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tenvelop_enabled=" +halppeContext.envelop_enabled);
			sb.append(System.lineSeparator());
			sb.append("\ttcg_enabled=" + halppeContext.tcg_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tmain_gate_decimation_factor=" + halppeContext.main_gate_decimation_factor);
			sb.append(System.lineSeparator());
			sb.append("\tenable_dscan_gate=" + halppeContext.enable_dscan_gate);
			sb.append(System.lineSeparator());
			sb.append("\tdscan_gate_decimation_factor=" + halppeContext.dscan_gate_decimation_factor);
			sb.append(System.lineSeparator());
			sb.append("\tpulse_width=" + halppeContext.pulse_width);
			sb.append(System.lineSeparator());
			sb.append("\t) return " + halppeDuration + "Âµs");
			log(sb.toString());
		}
		
		return halppeDuration;
	}

	/**
	 * Takes the same inputs as the maximum-rate conventional call, plus halppeContext.prf_hz
	 * passed last.
	 */
	private double computeSalvoDurationAtUserFreq(ISalvo salvo) {
		HALPPEContext halppeContext = new HALPPEContext(salvo);
		double halppeDuration = getHalppe().HALPPE_IGU_TFM_compute_salvo_conv_total_process_time_at_user_prf(halppeContext.material_time, 
				halppeContext.water_time, 
				halppeContext.sampling_frequency, 
				halppeContext.avg_enabled, 
				halppeContext.avg_quantity, 
				halppeContext.iir_enabled, 
				halppeContext.fir_enabled, 
				halppeContext.envelop_enabled, 
				halppeContext.tcg_enabled, 
				halppeContext.main_gate_decimation_factor, 
				halppeContext.enable_dscan_gate, 
				halppeContext.dscan_gate_decimation_factor, 
				halppeContext.pulse_width,
				halppeContext.prf_hz);

		if(LogSettings.LOG_HALPPE_INFO) 
		{
			StringBuilder sb = new StringBuilder();
			// The heading is the same as the maximum-rate entry, so the extra user_prf_hz line is
			// what tells the two apart in the log.
			sb.append("HALPPE_IGU_TFM_compute_salvo_conv_total_process_time(");
			sb.append(System.lineSeparator());
			sb.append("\tmaterial_time=" + halppeContext.material_time);
			sb.append(System.lineSeparator());
			sb.append("\twater_time=" + halppeContext.water_time);
			sb.append(System.lineSeparator());
			sb.append("\tsampling_frequency=" + halppeContext.sampling_frequency);
			sb.append(System.lineSeparator());
			sb.append("\tavg_enabled=" + halppeContext.avg_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tavg_quantity=" + halppeContext.avg_quantity);
			sb.append(System.lineSeparator());
			sb.append("\tiir_enabled=" + halppeContext.iir_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tfir_enabled=" + halppeContext.fir_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tenvelop_enabled=" +halppeContext.envelop_enabled);
			sb.append(System.lineSeparator());
			sb.append("\ttcg_enabled=" + halppeContext.tcg_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tmain_gate_decimation_factor=" + halppeContext.main_gate_decimation_factor);
			sb.append(System.lineSeparator());
			sb.append("\tenable_dscan_gate=" + halppeContext.enable_dscan_gate);
			sb.append(System.lineSeparator());
			sb.append("\tdscan_gate_decimation_factor=" + halppeContext.dscan_gate_decimation_factor);
			sb.append(System.lineSeparator());
			sb.append("\tpulse_width=" + halppeContext.pulse_width);
			sb.append(System.lineSeparator());
			sb.append("\tuser_prf_hz=" + halppeContext.prf_hz);
			sb.append(System.lineSeparator());
			sb.append("\t) return " + halppeDuration + "Âµs");
			log(sb.toString());
		}

		return halppeDuration;
	}
	
	/**
	 * For a TFM salvo at maximum rate, the inputs are read straight from the salvo rather than
	 * through HALPPEContext, and the timeslot count is passed as the shot count.
	 */
	private double computeSalvoDurationAtMaxFreq(ISalvoTFM salvo) {
		int shotCount = salvo.getTimeslotCount();
		// The cast truncates toward zero, so a pulse width of 2.9 is passed as 2.
		int pulseWidth = (int) salvo.getTransducerEmission().getPulseWidth();
		boolean dualBankEnabled = salvo.isDoubleBankModeEnabled();
		// Gives the total pixels of the TFM grid; for example, 128 by 64 gives 8192. The product
		// uses int arithmetic and wraps past Integer.MAX_VALUE.
		int pixelCount = salvo.getPixelXCount() * salvo.getPixelYCount();
		double materialTime = salvo.getSamplingDepth();
		// Water time is the sampling delay plus its offset; for example, 10.0 + 0.5 = 10.5.
		double waterTime = salvo.getSamplingDelay() + salvo.getSamplingDelayOffset(); 
		
		double halppeDuration = getHalppe().HALPPE_IGU_TFM_compute_salvo_tfm_total_process_time(shotCount, 
				pulseWidth, 
				dualBankEnabled, 
				pixelCount, 
				materialTime, 
				waterTime);

		// Each argument is logged by its own log call rather than in one multi-line message as on
		// the conventional paths.
		if(LogSettings.LOG_HALPPE_INFO) 
		{
			log("HALPPE_IGU_TFM_compute_salvo_tfm_total_process_time(");
			log("shot_count = " + shotCount);  
			log("pulse_width = " + pulseWidth);  
			log("dual_bank_enabled = " + dualBankEnabled);
			log("pixel_count = " + pixelCount);
			log("material_time = " + materialTime);
			log("water_time = " + waterTime);
			log("	) return " + halppeDuration + "µs");
		}
		
		return halppeDuration;
	}
	
	private double computeSalvoDurationAtUserFreq(ISalvoTFM salvo) {
		int shotCount = salvo.getTimeslotCount();
		int pulseWidth = (int) salvo.getTransducerEmission().getPulseWidth();
		boolean dualBankEnabled = salvo.isDoubleBankModeEnabled();
		int pixelCount = salvo.getPixelXCount() * salvo.getPixelYCount();
		double materialTime = salvo.getSamplingDepth();
		double waterTime = salvo.getSamplingDelay() + salvo.getSamplingDelayOffset();
		// getPRF is multiplied by 1e6 before being passed as prf_hz, so a value of 0.002 becomes
		// 2000.0.
		double prf_hz = salvo.getPRF()*1e6;
		
		// Takes the same TFM inputs as the maximum-rate call, plus the scaled PRF.
		double halppeDuration = getHalppe().HALPPE_IGU_TFM_compute_salvo_tfm_total_process_time_at_user_prf(shotCount, 
				pulseWidth, 
				dualBankEnabled, 
				pixelCount, 
				materialTime, 
				waterTime,
				prf_hz);

		if(LogSettings.LOG_HALPPE_INFO) 
		{
			log("HALPPE_IGU_TFM_compute_salvo_tfm_total_process_time(");
			log("shot_count = " + shotCount);  
			log("pulse_width = " + pulseWidth);  
			log("dual_bank_enabled = " + dualBankEnabled);
			log("pixel_count = " + pixelCount);
			log("material_time = " + materialTime);
			log("water_time = " + waterTime);
			log("prf = " + prf_hz);
			log("	) return " + halppeDuration + "µs");
		}
		
		return halppeDuration;
	}

	/**
	 * Computes the duration of one shot for the salvo at salvoId. Unlike the two salvo-duration
	 * methods, there is no invalid or fallback branch: an ISalvoInvalid, any other type or a null
	 * entry returns the initial 0.0 instead of NaN or an exception.
	 */
	@Override
	public double computeProcessShotDuration(IFullSettingsDataGeneric fullSettings,
			int salvoId) {
		ISalvoBase salvo = fullSettings.getSalvoes().get(salvoId);
		double duration = 0.0;
		
		if (salvo instanceof ISalvo) {
			duration = computeProcessShotDuration((ISalvo) salvo);
		}
		else if (salvo instanceof ISalvoTFM) {
			duration = computeProcessShotDuration((ISalvoTFM) salvo);
		}
		
		return duration;
	}

	/**
	 * For a conventional shot, the argument list matches the salvo-duration call except that
	 * conv_enabled takes the place of avg_quantity, and no PRF is passed.
	 */
	private double computeProcessShotDuration(ISalvo salvo) {
		HALPPEContext halppeContext = new HALPPEContext(salvo);
		double halppeDuration = getHalppe().HALPPE_IGU_TFM_compute_shot_total_process_time(halppeContext.material_time, 
				halppeContext.water_time, 
				halppeContext.sampling_frequency, 
				halppeContext.avg_enabled, 
				halppeContext.conv_enabled, 
				halppeContext.iir_enabled, 
				halppeContext.fir_enabled, 
				halppeContext.envelop_enabled, 
				halppeContext.tcg_enabled, 
				halppeContext.main_gate_decimation_factor, 
				halppeContext.enable_dscan_gate, 
				halppeContext.dscan_gate_decimation_factor, 
				halppeContext.pulse_width);

		if(LogSettings.LOG_HALPPE_INFO) 
		{
			StringBuilder sb = new StringBuilder();
			sb.append("HALPPE_IGU_TFM_compute_shot_total_process_time(");
			sb.append(System.lineSeparator());
			sb.append("\tmaterial_time=" + halppeContext.material_time);
			sb.append(System.lineSeparator());
			sb.append("\twater_time=" + halppeContext.water_time);
			sb.append(System.lineSeparator());
			sb.append("\tsampling_frequency=" + halppeContext.sampling_frequency);
			sb.append(System.lineSeparator());
			sb.append("\tavg_enabled=" + halppeContext.avg_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tconv_enabled=" + halppeContext.conv_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tiir_enabled=" + halppeContext.iir_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tfir_enabled=" + halppeContext.fir_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tenvelop_enabled=" +halppeContext.envelop_enabled);
			sb.append(System.lineSeparator());
			sb.append("\ttcg_enabled=" + halppeContext.tcg_enabled);
			sb.append(System.lineSeparator());
			sb.append("\tmain_gate_decimation_factor=" + halppeContext.main_gate_decimation_factor);
			sb.append(System.lineSeparator());
			sb.append("\tenable_dscan_gate=" + halppeContext.enable_dscan_gate);
			sb.append(System.lineSeparator());
			sb.append("\tdscan_gate_decimation_factor=" + halppeContext.dscan_gate_decimation_factor);
			sb.append(System.lineSeparator());
			sb.append("\tpulse_width=" + halppeContext.pulse_width);
			sb.append(System.lineSeparator());
			sb.append("\t) return " + halppeDuration + "Âµs");
			log(sb.toString());
		}
		
		return halppeDuration;
	}

	/**
	 * For a TFM shot, the inputs are the same as in the TFM salvo calls minus the timeslot count,
	 * since a single shot is computed.
	 */
	private double computeProcessShotDuration(ISalvoTFM salvo) {
		int pulseWidth = (int) salvo.getTransducerEmission().getPulseWidth();
		boolean dualBankEnabled = salvo.isDoubleBankModeEnabled();
		int pixelCount = salvo.getPixelXCount() * salvo.getPixelYCount();
		double materialTime = salvo.getSamplingDepth();
		double waterTime = salvo.getSamplingDelay() + salvo.getSamplingDelayOffset();
		
		double halppeDuration = getHalppe().HALPPE_IGU_TFM_compute_shot_tfm_time(pulseWidth, 
				dualBankEnabled, 
				pixelCount, 
				materialTime, 
				waterTime);

		if(LogSettings.LOG_HALPPE_INFO) 
		{
			log("HALPPE_IGU_TFM_compute_shot_tfm_time(");
			log("pulse_width = " + pulseWidth);  
			log("dual_bank_enabled = " + dualBankEnabled);
			log("pixel_count = " + pixelCount);
			log("material_time = " + materialTime);
			log("water_time = " + waterTime);
			log("	) return " + halppeDuration + "Âµs");
		}
		
		return halppeDuration;		
	}

}
