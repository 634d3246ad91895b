/*
 * Estimates salvo and shot durations for Iguana standard firmware by delegating to the standard
 * HALPP estimator obtained through getHalppe(). Construction hands two V13 frame-size helpers to
 * the generic Gen2 base and then loads HALPPConfig.ini from the root folder, so the estimator is
 * configured before any duration is requested. Each public method looks up a salvo by index,
 * routes a valid ISalvo to a private overload, and gives a fixed result or an exception for
 * anything else. Each private overload flattens the salvo into a HALPPEContext, passes its fields
 * to one estimator call, optionally logs the inputs and the result, and returns that result
 * unchanged.
 */
package fr.m2m.hal.platform.portable.iguana.fw.standard.settings;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GenericGen2FwGenericAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardFrameSizeV13;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoInvalid;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class IguanaFwStandardAcquisitionInformationGenerator extends GenericGen2FwGenericAcquisitionInformationGenerator {

	/**
	 * _rootFolder is used twice: it goes to the base class and is also the directory in which
	 * HALPPConfig.ini must sit.
	 */
	public IguanaFwStandardAcquisitionInformationGenerator(IPlatformProperties _pProperties, File _rootFolder,
			IHALFirmwareProperties _firmwareProperties, IPlatformTools _platformTools) 
	{
		// Both frame-size arguments are separate instances of the same V13 class, built from the
		// same platform tools.
		super(_pProperties, 
				_rootFolder, 
				_firmwareProperties, 
				_platformTools, 
				new GekkoGenericFwStandardFrameSizeV13(_platformTools),
				new GekkoGenericFwStandardFrameSizeV13(_platformTools));
		
		// The config path is made absolute before it is handed over, so the estimator gets a full
		// path whatever the working directory is; a false result aborts construction with
		// HALInternalException, so no generator exists with an unloaded estimator.
		if(!this.getHalppe().HALPPE_IGU_STD_LoadConfig(new File(_rootFolder, "HALPPConfig.ini").getAbsolutePath())) { 
			throw new HALInternalException("Fail to load HALPPE configuration !");
		}
	}

	/**
	 * Returns NaN, not zero, for an ISalvoInvalid, so callers can tell an invalid salvo apart from
	 * a real duration; any other ISalvoBase type is rejected with
	 * HALUnsupportedOperationException.
	 */
	@Override
	public double computeSalvoDurationAtMaxFreq(IFullSettingsDataGeneric _genericFullSettingSalvo, int _iSlavo) {
		
		ISalvoBase salvoBase = _genericFullSettingSalvo.getSalvoes().get(_iSlavo);
		if(salvoBase instanceof ISalvo) {
			ISalvo salvo = (ISalvo)salvoBase;
			return computeSalvoDurationAtMaxFreq(salvo);
		}
		else if(salvoBase instanceof ISalvoInvalid) {
			return Double.NaN;
		}
		else {
			// A null entry fails both instanceof tests and lands here, where salvoBase.getClass()
			// raises NullPointerException before the unsupported-type exception can be built.
			throw new HALUnsupportedOperationException("Type of salvo <"+salvoBase.getClass()+"> not supported");
		}
	}

	/**
	 * Same dispatch as the max-frequency variant, but a valid salvo goes to the user-PRF estimate.
	 */
	@Override
	public double computeSalvoDurationAtUserFreq(IFullSettingsDataGeneric _genericFullSettingSalvo, int _iSlavo) {

		ISalvoBase salvoBase = _genericFullSettingSalvo.getSalvoes().get(_iSlavo);
		if(salvoBase instanceof ISalvo) {
			ISalvo salvo = (ISalvo)salvoBase;
			return computeSalvoDurationAtUserFreq(salvo);
		}
		else if(salvoBase instanceof ISalvoInvalid) {
			return Double.NaN;
		}
		else {
			throw new HALUnsupportedOperationException("Type of salvo <"+salvoBase.getClass()+"> not supported");
		}
	}
	
	/**
	 * Unlike the per-shot estimate, this call also passes avg_quantity and shot_count, so the
	 * result covers the whole salvo.
	 */
	private double computeSalvoDurationAtMaxFreq(ISalvo _salvo)
	{
		HALPPEContext context = new HALPPEContext(_salvo);
		// The estimator takes fifteen positional arguments with runs of the same type (doubles,
		// booleans, ints), so the compiler will not catch a swapped pair; keep this order
		// identical to the interface signature.
		double salvoDuration = this.getHalppe().HALPPE_IGU_STD_compute_salvo_total_process_time(
				context.material_time, 
				context.water_time, 
				context.sampling_frequency, 
				context.avg_enabled, 
				context.avg_quantity,
				context.conv_enabled, 
				context.iir_enabled, 
				context.fir_enabled, 
				context.envelop_enabled,
				context.tcg_enabled, 
				context.main_gate_decimation_factor, 
				context.enable_dscan_gate, 
				context.dscan_gate_decimation_factor, 
				context.pulse_width, 
				context.shot_count);
		
		// The trace is built only when LOG_HALPPE_INFO is set, so string building costs nothing
		// otherwise; each input goes on its own tab-indented line and the last line shows the
		// returned value with a µs label.
		if(LogSettings.LOG_HALPPE_INFO)
		{
			StringBuilder hmi = new StringBuilder();
			hmi.append("HALPPE_IGU_STD_compute_salvo_total_process_time(");
				hmi.append(System.lineSeparator()); hmi.append("\tmaterial_time=" + context.material_time);
				hmi.append(System.lineSeparator()); hmi.append("\twater_time=" + context.water_time);
				hmi.append(System.lineSeparator()); hmi.append("\tsampling_frequency=" + context.sampling_frequency);
				hmi.append(System.lineSeparator()); hmi.append("\tavg_enabled=" + context.avg_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tavg_quantity=" + context.avg_quantity);
				hmi.append(System.lineSeparator()); hmi.append("\tconv_enabled=" + context.conv_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tiir_enabled=" + context.iir_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tfir_enabled=" + context.fir_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tenvelop_enabled=" + context.envelop_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\ttcg_enabled=" + context.tcg_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tmain_gate_decimation_factor=" + context.main_gate_decimation_factor);
				hmi.append(System.lineSeparator()); hmi.append("\tenable_dscan_gate=" + context.enable_dscan_gate);
				hmi.append(System.lineSeparator()); hmi.append("\tdscan_gate_decimation_factor=" + context.dscan_gate_decimation_factor);
				hmi.append(System.lineSeparator()); hmi.append("\tpulse_width=" + context.pulse_width);
				hmi.append(System.lineSeparator()); hmi.append("\tshot_count=" + context.shot_count);
			hmi.append(System.lineSeparator()); hmi.append("\t) return " + salvoDuration + "µs");	
			this.log(hmi.toString());
		}
			
		
		// No clamping or validation happens here, so a negative estimate reaches the caller as is.
		return salvoDuration;
	}
	
	/**
	 * Same as the max-frequency estimate except that the salvo is timed at the PRF held in the
	 * context, which becomes the sixteenth argument.
	 */
	private double computeSalvoDurationAtUserFreq(ISalvo _salvo)
	{
		HALPPEContext context = new HALPPEContext(_salvo);
		// Argument order matches the interface with prf_hz appended last; prf_hz is a double like
		// the first three arguments, so misplacing it would still compile.
		double salvoDuration = this.getHalppe().HALPPE_IGU_STD_compute_salvo_total_process_time_at_user_prf(
				context.material_time, 
				context.water_time, 
				context.sampling_frequency, 
				context.avg_enabled, 
				context.avg_quantity,
				context.conv_enabled, 
				context.iir_enabled, 
				context.fir_enabled, 
				context.envelop_enabled,
				context.tcg_enabled, 
				context.main_gate_decimation_factor, 
				context.enable_dscan_gate, 
				context.dscan_gate_decimation_factor, 
				context.pulse_width, 
				context.shot_count,
				context.prf_hz);
		
		if(LogSettings.LOG_HALPPE_INFO)
		{
			StringBuilder hmi = new StringBuilder();
			// The header names the max-frequency call, so in the log this trace differs from that
			// one only by the prf_user_hz line.
			hmi.append("HALPPE_IGU_STD_compute_salvo_total_process_time(");
				hmi.append(System.lineSeparator()); hmi.append("\tmaterial_time=" + context.material_time);
				hmi.append(System.lineSeparator()); hmi.append("\twater_time=" + context.water_time);
				hmi.append(System.lineSeparator()); hmi.append("\tsampling_frequency=" + context.sampling_frequency);
				hmi.append(System.lineSeparator()); hmi.append("\tavg_enabled=" + context.avg_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tavg_quantity=" + context.avg_quantity);
				hmi.append(System.lineSeparator()); hmi.append("\tconv_enabled=" + context.conv_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tiir_enabled=" + context.iir_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tfir_enabled=" + context.fir_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tenvelop_enabled=" + context.envelop_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\ttcg_enabled=" + context.tcg_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tmain_gate_decimation_factor=" + context.main_gate_decimation_factor);
				hmi.append(System.lineSeparator()); hmi.append("\tenable_dscan_gate=" + context.enable_dscan_gate);
				hmi.append(System.lineSeparator()); hmi.append("\tdscan_gate_decimation_factor=" + context.dscan_gate_decimation_factor);
				hmi.append(System.lineSeparator()); hmi.append("\tpulse_width=" + context.pulse_width);
				hmi.append(System.lineSeparator()); hmi.append("\tshot_count=" + context.shot_count);
				hmi.append(System.lineSeparator()); hmi.append("\tprf_user_hz=" + context.prf_hz);
			hmi.append(System.lineSeparator()); hmi.append("\t) return " + salvoDuration + "µs");	
			this.log(hmi.toString());
		}
			
		
		return salvoDuration;
	}

	/**
	 * Unlike the salvo-duration methods, every non-ISalvo entry, an ISalvoInvalid or null
	 * included, yields 0.0 rather than NaN or an exception; for example, if entry 1 is an
	 * ISalvoInvalid, computeSalvoDurationAtMaxFreq(settings, 1) returns NaN while this method
	 * returns 0.0.
	 */
	@Override
	public double computeProcessShotDuration(IFullSettingsDataGeneric _genericFullSettingSalvo, int _iSlavo) {

		ISalvoBase salvoBase = _genericFullSettingSalvo.getSalvoes().get(_iSlavo);
		if(salvoBase instanceof ISalvo) {
			ISalvo salvo = (ISalvo)salvoBase;
			return computeProcessShotDuration(salvo);
			
		}
		else {
			return 0.0;
		}
	}
	
	/**
	 * Estimates a single shot, so the estimator receives neither an averaging count nor a shot
	 * count; the thirteen arguments follow the interface order for the per-shot call.
	 */
	private double computeProcessShotDuration(ISalvo _pSalvo)
	{
		HALPPEContext context = new HALPPEContext(_pSalvo);
		double shotDuration = this.getHalppe().HALPPE_IGU_STD_compute_shot_total_process_time(
				context.material_time, 
				context.water_time, 
				context.sampling_frequency, 
				context.avg_enabled,
				context.conv_enabled, 
				context.iir_enabled, 
				context.fir_enabled, 
				context.envelop_enabled,
				context.tcg_enabled, 
				context.main_gate_decimation_factor, 
				context.enable_dscan_gate, 
				context.dscan_gate_decimation_factor, 
				context.pulse_width);
		
		if(LogSettings.LOG_HALPPE_INFO)
		{
			StringBuilder hmi = new StringBuilder();
			hmi.append("HALPPE_IGU_STD_compute_shot_total_process_time(");
				hmi.append(System.lineSeparator()); hmi.append("\tmaterial_time=" + context.material_time);
				hmi.append(System.lineSeparator()); hmi.append("\twater_time=" + context.water_time);
				hmi.append(System.lineSeparator()); hmi.append("\tsampling_frequency=" + context.sampling_frequency);
				hmi.append(System.lineSeparator()); hmi.append("\tavg_enabled=" + context.avg_enabled);
				// avg_quantity is logged even though the per-shot call above does not receive it,
				// so it has no effect on the value printed at the end.
				hmi.append(System.lineSeparator()); hmi.append("\tavg_quantity=" + context.avg_quantity);
				hmi.append(System.lineSeparator()); hmi.append("\tconv_enabled=" + context.conv_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tiir_enabled=" + context.iir_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tfir_enabled=" + context.fir_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tenvelop_enabled=" + context.envelop_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\ttcg_enabled=" + context.tcg_enabled);
				hmi.append(System.lineSeparator()); hmi.append("\tmain_gate_decimation_factor=" + context.main_gate_decimation_factor);
				hmi.append(System.lineSeparator()); hmi.append("\tenable_dscan_gate=" + context.enable_dscan_gate);
				hmi.append(System.lineSeparator()); hmi.append("\tdscan_gate_decimation_factor=" + context.dscan_gate_decimation_factor);
				hmi.append(System.lineSeparator()); hmi.append("\tpulse_width=" + context.pulse_width);
			hmi.append(System.lineSeparator()); hmi.append("\t) return " + shotDuration + "µs");	
			this.log(hmi.toString());
		}
		
		return shotDuration;
	}
}
