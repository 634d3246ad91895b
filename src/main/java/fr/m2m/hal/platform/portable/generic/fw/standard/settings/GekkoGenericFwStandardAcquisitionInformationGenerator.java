/*
 * Estimates salvo and per-shot processing durations for the standard firmware by delegating to the
 * HALPPE engine returned by getHalppe. The constructor loads HALPPConfig.ini from the resources
 * folder into that engine and fails if loading does not succeed, so every estimate runs against a
 * loaded configuration. Each public method looks up a salvo by index, sends real ISalvo entries to
 * a private worker, and answers other entries without calling the engine. Each worker wraps the
 * salvo in a HALPPEContext, passes its fields by position to the engine, logs every input and the
 * result, and returns the duration unchanged.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GenericGen1FwGenericAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IFrameSize;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoInvalid;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public abstract class GekkoGenericFwStandardAcquisitionInformationGenerator extends GenericGen1FwGenericAcquisitionInformationGenerator
{
	public GekkoGenericFwStandardAcquisitionInformationGenerator(final IPlatformProperties platformProperties, final File resourcesFolder,
			final IHALFirmwareProperties fwProperties, final IPlatformTools platformTools, final IFrameSize frameSize)
	{
		// frameSize is handed to the superclass for both of its frame size parameters, so here the
		// two always refer to the same object.
		super(platformProperties, resourcesFolder, fwProperties, platformTools, frameSize, frameSize);

		// Load the HALPPE configuration
		{
			// This runs after super(...) returns, since getHalppe is inherited. A false result
			// aborts construction with HALInternalException, so no instance exists whose engine
			// lacks this configuration. The file is resolved against resourcesFolder and passed as
			// an absolute path, for example resourcesFolder/HALPPConfig.ini.
			if (getHalppe().HALPPE_GEN1_STD_LoadConfig(new File(resourcesFolder, "HALPPConfig.ini").getAbsolutePath()) == false)
			{
				throw new HALInternalException("Fail to load HALPPE configuration !");
			}
		}
	}

	/**
	 * Dispatch on the concrete salvo type. ISalvo is tested first, so a type implementing both
	 * interfaces is treated as a real salvo. An ISalvoInvalid entry yields NaN with nothing
	 * logged; for example, index 2 holding an invalid salvo returns NaN. Any other type throws
	 * HALUnsupportedOperationException, while a null entry fails both tests and throws
	 * NullPointerException from getClass instead.
	 */
	@Override
	public double computeSalvoDurationAtMaxFreq(final IFullSettingsDataGeneric fullSettings, final int indexSalvo)
	{
		final ISalvoBase salvoBase = fullSettings.getSalvoes().get(indexSalvo);
		if (salvoBase instanceof ISalvo)
		{
			return computeSalvoDurationAtMaxFreq((ISalvo) salvoBase);
		}
		else if (salvoBase instanceof ISalvoInvalid)
		{
			return Double.NaN;
		}

		throw new HALUnsupportedOperationException("Type of salvo <" + salvoBase.getClass() + "> not supported");
	}

	/**
	 * Same dispatch as computeSalvoDurationAtMaxFreq; it differs only in the worker reached for
	 * ISalvo entries, which also passes the user PRF.
	 */
	@Override
	public double computeSalvoDurationAtUserFreq(final IFullSettingsDataGeneric fullSettings, final int indexSalvo)
	{
		final ISalvoBase salvoBase = fullSettings.getSalvoes().get(indexSalvo);
		if (salvoBase instanceof ISalvo)
		{
			return computeSalvoDurationAtUserFreq((ISalvo) salvoBase);
		}
		else if (salvoBase instanceof ISalvoInvalid)
		{
			return Double.NaN;
		}

		throw new HALUnsupportedOperationException("Type of salvo <" + salvoBase.getClass() + "> not supported");
	}

	/**
	 * Computes the salvo's total processing time through the engine's max-frequency entry point.
	 * The fifteen context fields are passed by position, so their order must match the engine
	 * signature exactly. Swapping two fields of the same type would still compile yet silently
	 * change the result.
	 */
	private double computeSalvoDurationAtMaxFreq(final ISalvo salvo)
	{
		final HALPPEContext ctx = new HALPPEContext(salvo);
		final double duration = getHalppe().HALPPE_GEN1_STD_compute_salvo_total_process_time(ctx.material_time, ctx.water_time, ctx.sampling_frequency, ctx.avg_enabled,
				ctx.avg_quantity, ctx.conv_enabled, ctx.iir_enabled, ctx.fir_enabled, ctx.envelop_enabled, ctx.tcg_enabled, ctx.main_gate_decimation_factor, ctx.enable_dscan_gate,
				ctx.dscan_gate_decimation_factor, ctx.pulse_width, ctx.shot_count);

		// The trace puts each input on its own tab-indented line, joined with the platform line
		// separator, and ends with the returned value followed by the micro sign and s. It is
		// built after the call, so it records exactly the value that is returned.
		final StringBuilder sb = new StringBuilder();
		sb.append("HALPPE_GEN1_STD_compute_salvo_total_process_time(");
		sb.append(System.lineSeparator());
		sb.append("	material_time=" + ctx.material_time);
		sb.append(System.lineSeparator());
		sb.append("	water_time=" + ctx.water_time);
		sb.append(System.lineSeparator());
		sb.append("	sampling_frequency=" + ctx.sampling_frequency);
		sb.append(System.lineSeparator());
		sb.append("	avg_enabled=" + ctx.avg_enabled);
		sb.append(System.lineSeparator());
		sb.append("	avg_quantity=" + ctx.avg_quantity);
		sb.append(System.lineSeparator());
		sb.append("	conv_enabled=" + ctx.conv_enabled);
		sb.append(System.lineSeparator());
		sb.append("	iir_enabled=" + ctx.iir_enabled);
		sb.append(System.lineSeparator());
		sb.append("	fir_enabled=" + ctx.fir_enabled);
		sb.append(System.lineSeparator());
		sb.append("	envelop_enabled=" + ctx.envelop_enabled);
		sb.append(System.lineSeparator());
		sb.append("	tcg_enabled=" + ctx.tcg_enabled);
		sb.append(System.lineSeparator());
		sb.append("	main_gate_decimation_factor=" + ctx.main_gate_decimation_factor);
		sb.append(System.lineSeparator());
		sb.append("	enable_dscan_gate=" + ctx.enable_dscan_gate);
		sb.append(System.lineSeparator());
		sb.append("	dscan_gate_decimation_factor=" + ctx.dscan_gate_decimation_factor);
		sb.append(System.lineSeparator());
		sb.append("	pulse_width=" + ctx.pulse_width);
		sb.append(System.lineSeparator());
		sb.append("	shot_count=" + ctx.shot_count);
		sb.append(System.lineSeparator());
		sb.append("	) return " + duration + "\u00B5" + "s");

		log(sb.toString());

		return duration;
	}

	/**
	 * Same as the max-frequency worker, but it calls the user-PRF entry point, which takes
	 * ctx.prf_hz as a sixteenth argument after shot_count. The trace adds a user_prf_hz line
	 * before the result.
	 */
	private double computeSalvoDurationAtUserFreq(final ISalvo salvo)
	{
		final HALPPEContext ctx = new HALPPEContext(salvo);
		final double duration = getHalppe().HALPPE_GEN1_STD_compute_salvo_total_process_time_at_user_prf(ctx.material_time, ctx.water_time, ctx.sampling_frequency, ctx.avg_enabled,
				ctx.avg_quantity, ctx.conv_enabled, ctx.iir_enabled, ctx.fir_enabled, ctx.envelop_enabled, ctx.tcg_enabled, ctx.main_gate_decimation_factor, ctx.enable_dscan_gate,
				ctx.dscan_gate_decimation_factor, ctx.pulse_width, ctx.shot_count, ctx.prf_hz);

		final StringBuilder sb = new StringBuilder();
		sb.append("HALPPE_GEN1_STD_compute_salvo_total_process_time(");
		sb.append(System.lineSeparator());
		sb.append("	material_time=" + ctx.material_time);
		sb.append(System.lineSeparator());
		sb.append("	water_time=" + ctx.water_time);
		sb.append(System.lineSeparator());
		sb.append("	sampling_frequency=" + ctx.sampling_frequency);
		sb.append(System.lineSeparator());
		sb.append("	avg_enabled=" + ctx.avg_enabled);
		sb.append(System.lineSeparator());
		sb.append("	avg_quantity=" + ctx.avg_quantity);
		sb.append(System.lineSeparator());
		sb.append("	conv_enabled=" + ctx.conv_enabled);
		sb.append(System.lineSeparator());
		sb.append("	iir_enabled=" + ctx.iir_enabled);
		sb.append(System.lineSeparator());
		sb.append("	fir_enabled=" + ctx.fir_enabled);
		sb.append(System.lineSeparator());
		sb.append("	envelop_enabled=" + ctx.envelop_enabled);
		sb.append(System.lineSeparator());
		sb.append("	tcg_enabled=" + ctx.tcg_enabled);
		sb.append(System.lineSeparator());
		sb.append("	main_gate_decimation_factor=" + ctx.main_gate_decimation_factor);
		sb.append(System.lineSeparator());
		sb.append("	enable_dscan_gate=" + ctx.enable_dscan_gate);
		sb.append(System.lineSeparator());
		sb.append("	dscan_gate_decimation_factor=" + ctx.dscan_gate_decimation_factor);
		sb.append(System.lineSeparator());
		sb.append("	pulse_width=" + ctx.pulse_width);
		sb.append(System.lineSeparator());
		sb.append("	shot_count=" + ctx.shot_count);
		sb.append(System.lineSeparator());
		sb.append("	user_prf_hz=" + ctx.prf_hz);
		sb.append(System.lineSeparator());
		sb.append("	) return " + duration + "\u00B5" + "s");

		log(sb.toString());

		return duration;
	}

	/**
	 * Unlike the salvo methods, any entry that is not an ISalvo returns 0 rather than NaN or an
	 * exception; this includes ISalvoInvalid and null. Callers therefore cannot tell an invalid
	 * salvo from a zero duration by the value alone.
	 */
	@Override
	public double computeProcessShotDuration(final IFullSettingsDataGeneric fullSettings, final int indexSalvo)
	{
		final ISalvoBase salvoBase = fullSettings.getSalvoes().get(indexSalvo);
		if (salvoBase instanceof ISalvo)
		{
			return computeProcessShotDuration((ISalvo) salvoBase);
		}
		return 0;
	}

	/**
	 * Uses the engine's per-shot entry point, which takes thirteen arguments: the salvo inputs
	 * without avg_quantity and shot_count. The trace lists avg_quantity too, although the call
	 * does not take it.
	 */
	private double computeProcessShotDuration(final ISalvo salvo)
	{
		final HALPPEContext ctx = new HALPPEContext(salvo);
		final double duration = getHalppe().HALPPE_GEN1_STD_compute_shot_total_process_time(ctx.material_time, ctx.water_time, ctx.sampling_frequency, ctx.avg_enabled, ctx.conv_enabled,
				ctx.iir_enabled, ctx.fir_enabled, ctx.envelop_enabled, ctx.tcg_enabled, ctx.main_gate_decimation_factor, ctx.enable_dscan_gate, ctx.dscan_gate_decimation_factor,
				ctx.pulse_width);

		final StringBuilder sb = new StringBuilder();
		sb.append("HALPPE_GEN1_STD_compute_shot_total_process_time(");
		sb.append(System.lineSeparator());
		sb.append("	material_time=" + ctx.material_time);
		sb.append(System.lineSeparator());
		sb.append("	water_time=" + ctx.water_time);
		sb.append(System.lineSeparator());
		sb.append("	sampling_frequency=" + ctx.sampling_frequency);
		sb.append(System.lineSeparator());
		sb.append("	avg_enabled=" + ctx.avg_enabled);
		sb.append(System.lineSeparator());
		sb.append("	avg_quantity=" + ctx.avg_quantity);
		sb.append(System.lineSeparator());
		sb.append("	conv_enabled=" + ctx.conv_enabled);
		sb.append(System.lineSeparator());
		sb.append("	iir_enabled=" + ctx.iir_enabled);
		sb.append(System.lineSeparator());
		sb.append("	fir_enabled=" + ctx.fir_enabled);
		sb.append(System.lineSeparator());
		sb.append("	envelop_enabled=" + ctx.envelop_enabled);
		sb.append(System.lineSeparator());
		sb.append("	tcg_enabled=" + ctx.tcg_enabled);
		sb.append(System.lineSeparator());
		sb.append("	main_gate_decimation_factor=" + ctx.main_gate_decimation_factor);
		sb.append(System.lineSeparator());
		sb.append("	enable_dscan_gate=" + ctx.enable_dscan_gate);
		sb.append(System.lineSeparator());
		sb.append("	dscan_gate_decimation_factor=" + ctx.dscan_gate_decimation_factor);
		sb.append(System.lineSeparator());
		sb.append("	pulse_width=" + ctx.pulse_width);
		sb.append(System.lineSeparator());
		sb.append("	) return " + duration + "\u00B5" + "s");

		log(sb.toString());

		return duration;
	}
}
