/*
 * Estimates salvo and shot processing times by passing salvo settings to the HALPPE routines
 * obtained from getHalppe(), and logs each call's arguments and result. Each public method looks
 * up the salvo by index in the settings and then dispatches on its type. For conventional ISalvo
 * salvoes, the arguments come from a HALPPEContext built from the salvo. For ISalvoTFM salvoes,
 * the salvo is reduced here to shot count, pulse width, double-bank flag, pixel count, material
 * time and water time. The constructor loads HALPPConfig.ini from the workspace folder before any
 * computation can be requested, and construction fails if that load fails.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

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
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

/**
 * Declared abstract, so only subclasses are instantiated; they inherit the salvo and shot timing
 * computations defined here.
 */
public abstract class GekkoGenericFwTFMAcquisitionInformationGenerator extends GenericGen1FwGenericAcquisitionInformationGenerator {

    public GekkoGenericFwTFMAcquisitionInformationGenerator(IPlatformProperties pProperties,
                                                            File pWorkspaceFolder,
                                                            IHALFirmwareProperties pFirmwareProperties,
                                                            IPlatformTools pTools,
                                                            IFrameSize fsSignal,
                                                            IFrameSize fsConfigSize) {
        // getHalppe() and log(), used throughout, come from the superclass initialised by this
        // call.
        super(pProperties, pWorkspaceFolder, pFirmwareProperties, pTools, fsSignal, fsConfigSize);

        // The config path is resolved against the workspace folder and passed as an absolute path.
        // A false return aborts construction with HALInternalException, so no instance exists
        // without a loaded HALPPE configuration.
        if (!getHalppe().HALPPE_GEN1_TFM_LoadConfig(new File(pWorkspaceFolder, "HALPPConfig.ini").getAbsolutePath())) {
            throw new HALInternalException("Fail to load HALPPE configuration !");
        }
    }

    @Override
    public double computeSalvoDurationAtMaxFreq(IFullSettingsDataGeneric pSettings, int idxSalvo) {
        // idxSalvo indexes the settings' salvo list directly. A null entry matches none of the
        // type checks and then fails on salvo.getClass() with a NullPointerException.
        final ISalvoBase salvo = pSettings.getSalvoes().get(idxSalvo);
        // Checks run in this order, so a salvo implementing both ISalvo and ISalvoTFM takes the
        // conventional path.
        if (salvo instanceof ISalvo) {
            return this.computeSalvoDurationAtMaxFreq((ISalvo) salvo);
        } else if (salvo instanceof ISalvoTFM) {
            return this.computeSalvoDurationAtMaxFreq((ISalvoTFM) salvo);
        } else if (salvo instanceof ISalvoInvalid) {
            // Invalid salvoes get NaN instead of an exception, so callers must test with
            // Double.isNaN, because NaN compares false to every value.
            return Double.NaN;
        } else {
            throw new HALUnsupportedOperationException("Type of salvo <" + salvo.getClass() + "> not supported");
        }
    }

    @Override
    public double computeSalvoDurationAtUserFreq(IFullSettingsDataGeneric pSettings, int idxSalvo) {
        // Same dispatch as the max-frequency variant, but the helpers called here also pass the
        // salvo's PRF.
        final ISalvoBase salvo = pSettings.getSalvoes().get(idxSalvo);
        if (salvo instanceof ISalvo) {
            return this.computeSalvoDurationAtUserFreq((ISalvo) salvo);
        } else if (salvo instanceof ISalvoTFM) {
            return this.computeSalvoDurationAtUserFreq((ISalvoTFM) salvo);
        } else if (salvo instanceof ISalvoInvalid) {
            return  Double.NaN;
        } else {
            throw new HALUnsupportedOperationException("Type of salvo <" + salvo.getClass() + "> not supported");
        }
    }

    private double computeSalvoDurationAtMaxFreq(final ISalvo salvo) {
        // HALPPEContext gathers the conventional salvo's acquisition settings into fields that are
        // passed positionally below; their order must match the HALPPE routine's parameter order.
        final HALPPEContext halppeContext = new HALPPEContext(salvo);
        final double result = getHalppe().HALPPE_GEN1_TFM_compute_salvo_conv_total_process_time(halppeContext.material_time,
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

        // The log text puts each argument on its own line and ends with the result tagged in µs.
        final StringBuilder sb = new StringBuilder();
        sb.append("HALPPE_GEN1_TFM_compute_salvo_conv_total_process_time(").append(System.lineSeparator());
        sb.append("\tmaterial_time=").append(halppeContext.material_time).append(System.lineSeparator());
        sb.append("\twater_time=").append(halppeContext.water_time).append(System.lineSeparator());
        sb.append("\tsampling_frequency=").append(halppeContext.sampling_frequency).append(System.lineSeparator());
        sb.append("\tavg_enabled=").append(halppeContext.avg_enabled).append(System.lineSeparator());
        sb.append("\tavg_quantity=").append(halppeContext.avg_quantity).append(System.lineSeparator());
        sb.append("\tiir_enabled=").append(halppeContext.iir_enabled).append(System.lineSeparator());
        sb.append("\tfir_enabled=").append(halppeContext.fir_enabled).append(System.lineSeparator());
        sb.append("\tenvelop_enabled=").append(halppeContext.envelop_enabled).append(System.lineSeparator());
        sb.append("\ttcg_enabled=").append(halppeContext.tcg_enabled).append(System.lineSeparator());
        sb.append("\tmain_gate_decimation_factor=").append(halppeContext.main_gate_decimation_factor).append(System.lineSeparator());
        sb.append("\tenable_dscan_gate=").append(halppeContext.enable_dscan_gate).append(System.lineSeparator());
        sb.append("\tdscan_gate_decimation_factor=").append(halppeContext.dscan_gate_decimation_factor).append(System.lineSeparator());
        sb.append("\tpulse_width=").append(halppeContext.pulse_width).append(System.lineSeparator());
        sb.append("\t) return ").append(result).append("µs");

        // This call only records the computation; it does not affect the returned value.
        this.log(sb.toString());

        return result;
    }

    private double computeSalvoDurationAtUserFreq(final ISalvo salvo) {
        final HALPPEContext halppeContext = new HALPPEContext(salvo);
        // Same arguments as the max-frequency call, with the context's prf_hz appended last.
        final double result = getHalppe().HALPPE_GEN1_TFM_compute_salvo_conv_total_process_time_at_user_prf(halppeContext.material_time,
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

        final StringBuilder sb = new StringBuilder();
        sb.append("HALPPE_GEN1_TFM_compute_salvo_conv_total_process_time(").append(System.lineSeparator());
        sb.append("\tmaterial_time=").append(halppeContext.material_time).append(System.lineSeparator());
        sb.append("\twater_time=").append(halppeContext.water_time).append(System.lineSeparator());
        sb.append("\tsampling_frequency=").append(halppeContext.sampling_frequency).append(System.lineSeparator());
        sb.append("\tavg_enabled=").append(halppeContext.avg_enabled).append(System.lineSeparator());
        sb.append("\tavg_quantity=").append(halppeContext.avg_quantity).append(System.lineSeparator());
        sb.append("\tiir_enabled=").append(halppeContext.iir_enabled).append(System.lineSeparator());
        sb.append("\tfir_enabled=").append(halppeContext.fir_enabled).append(System.lineSeparator());
        sb.append("\tenvelop_enabled=").append(halppeContext.envelop_enabled).append(System.lineSeparator());
        sb.append("\ttcg_enabled=").append(halppeContext.tcg_enabled).append(System.lineSeparator());
        sb.append("\tmain_gate_decimation_factor=").append(halppeContext.main_gate_decimation_factor).append(System.lineSeparator());
        sb.append("\tenable_dscan_gate=").append(halppeContext.enable_dscan_gate).append(System.lineSeparator());
        sb.append("\tdscan_gate_decimation_factor=").append(halppeContext.dscan_gate_decimation_factor).append(System.lineSeparator());
        sb.append("\tpulse_width=").append(halppeContext.pulse_width).append(System.lineSeparator());
        // The user PRF line is the only difference from the max-frequency log text.
        sb.append("\tuser_prf_hz=").append(halppeContext.prf_hz).append(System.lineSeparator());
        sb.append("\t) return ").append(result).append("µs");

        this.log(sb.toString());

        return result;
    }

    private double computeSalvoDurationAtMaxFreq(final ISalvoTFM salvo) {
        // The salvo's timeslot count is passed as the shot count.
        final int shotCount = salvo.getTimeslotCount();
        // The cast truncates the pulse width toward zero, so 2.9 becomes 2.
        final int pulseWidth = (int) salvo.getTransducerEmission().getPulseWidth();
        final boolean dualMode = salvo.isDoubleBankModeEnabled();
        // Pixel count is the product of the X and Y grid sizes; for example, 128 × 64 = 8192. This
        // is int arithmetic, so a product beyond Integer.MAX_VALUE wraps.
        final int pixelCount = salvo.getPixelXCount() * salvo.getPixelYCount();
        final double materialTime = salvo.getSamplingDepth();
        // Water time adds the sampling delay offset to the sampling delay; for example, 10 + 2 =
        // 12.
        final double waterTime = salvo.getSamplingDelay() + salvo.getSamplingDelayOffset();

        // Here each argument is logged with its own call, unlike the single multi-line message
        // built for conventional salvoes.
        this.log("HALPPE_GEN1_TFM_compute_salvo_tfm_total_process_time(");
        this.log("shot_count = " + shotCount);
        this.log("pulse_width = " + pulseWidth);
        this.log("dual_bank_enabled = " + dualMode);
        this.log("pixel_count = " + pixelCount);
        this.log("material_time = " + materialTime);
        this.log("water_time = " + waterTime);

        // The TFM routine takes no sampling frequency, filter flags or decimation factors; only
        // these six values determine the result.
        final double result = getHalppe().HALPPE_GEN1_TFM_compute_salvo_tfm_total_process_time(shotCount, pulseWidth, dualMode, pixelCount, materialTime, waterTime);

        this.log("\t) return " + result + "µs");

        return result;
    }

    private double computeSalvoDurationAtUserFreq(final ISalvoTFM salvo) {
        final int shotCount = salvo.getTimeslotCount();
        final int pulseWidth = (int) salvo.getTransducerEmission().getPulseWidth();
        final boolean dualMode = salvo.isDoubleBankModeEnabled();
        final int pixelCount = salvo.getPixelXCount() * salvo.getPixelYCount();
        final double materialTime = salvo.getSamplingDepth();
        final double waterTime = salvo.getSamplingDelay() + salvo.getSamplingDelayOffset();
        // getPRF() is scaled by 1e6 before it is passed and logged as prf_hz; for example, 0.0025
        // gives 2500. Despite the local name, this is the PRF argument of the user-PRF routine.
        final double salvoProcessTime = salvo.getPRF() * 1e6;

        this.log("HALPPE_GEN1_TFM_compute_salvo_tfm_total_process_time(");
        this.log("shot_count = " + shotCount);
        this.log("pulse_width = " + pulseWidth);
        this.log("dual_bank_enabled = " + dualMode);
        this.log("pixel_count = " + pixelCount);
        this.log("material_time = " + materialTime);
        this.log("water_time = " + waterTime);
        this.log("prf_hz = " + salvoProcessTime);

        // Same six values as the max-frequency TFM call, with the scaled PRF appended.
        final double result = getHalppe().HALPPE_GEN1_TFM_compute_salvo_tfm_total_process_time_at_user_prf(shotCount, pulseWidth, dualMode, pixelCount, materialTime, waterTime, salvoProcessTime);

        this.log("\t) return " + result + "µs");

        return result;
    }

    @Override
    public double computeProcessShotDuration(IFullSettingsDataGeneric pSettings, int idxSalvo) {
        // Unlike the salvo duration methods, a salvo that is neither ISalvo nor ISalvoTFM yields 0
        // rather than NaN or an exception. That includes an invalid salvo or a null entry, since
        // null fails both instanceof checks.
        final ISalvoBase salvo = pSettings.getSalvoes().get(idxSalvo);
        if (salvo instanceof ISalvo) {
            return this.computeProcessShotDuration((ISalvo) salvo);
        }
        if (salvo instanceof ISalvoTFM) {
            return this.computeProcessShotDuration((ISalvoTFM) salvo);
        } else {
            return 0;
        }
    }

    private double computeProcessShotDuration(final ISalvo salvo) {
        final HALPPEContext halppeContext = new HALPPEContext(salvo);
        // The per-shot routine takes conv_enabled where the salvo routines take avg_quantity, and
        // it needs no PRF.
        final double result = getHalppe().HALPPE_GEN1_TFM_compute_shot_total_process_time(halppeContext.material_time,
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

        final StringBuilder sb = new StringBuilder();
        sb.append("HALPPE_GEN1_TFM_compute_shot_total_process_time(").append(System.lineSeparator());
        sb.append("\tmaterial_time=").append(halppeContext.material_time).append(System.lineSeparator());
        sb.append("\twater_time=").append(halppeContext.water_time).append(System.lineSeparator());
        sb.append("\tsampling_frequency=").append(halppeContext.sampling_frequency).append(System.lineSeparator());
        sb.append("\tavg_enabled=").append(halppeContext.avg_enabled).append(System.lineSeparator());
        sb.append("\tconv_enabled=").append(halppeContext.conv_enabled).append(System.lineSeparator());
        sb.append("\tiir_enabled=").append(halppeContext.iir_enabled).append(System.lineSeparator());
        sb.append("\tfir_enabled=").append(halppeContext.fir_enabled).append(System.lineSeparator());
        sb.append("\tenvelop_enabled=").append(halppeContext.envelop_enabled).append(System.lineSeparator());
        sb.append("\ttcg_enabled=").append(halppeContext.tcg_enabled).append(System.lineSeparator());
        sb.append("\tmain_gate_decimation_factor=").append(halppeContext.main_gate_decimation_factor).append(System.lineSeparator());
        sb.append("\tenable_dscan_gate=").append(halppeContext.enable_dscan_gate).append(System.lineSeparator());
        sb.append("\tdscan_gate_decimation_factor=").append(halppeContext.dscan_gate_decimation_factor).append(System.lineSeparator());
        sb.append("\tpulse_width=").append(halppeContext.pulse_width).append(System.lineSeparator());
        sb.append("\t) return ").append(result).append("µs");

        this.log(sb.toString());

        return result;
    }

    private double computeProcessShotDuration(final ISalvoTFM salvo) {
        // The TFM shot computation passes no timeslot count; every other input is derived exactly
        // as in the TFM salvo computations above.
        final int pulseWidth = (int) salvo.getTransducerEmission().getPulseWidth();
        final boolean dualMode = salvo.isDoubleBankModeEnabled();
        final int pixelCount = salvo.getPixelXCount() * salvo.getPixelYCount();
        final double materialTime = salvo.getSamplingDepth();
        final double waterTime = salvo.getSamplingDelay() + salvo.getSamplingDelayOffset();

        this.log("HALPPE_GEN1_TFM_compute_shot_tfm_time(");
        this.log("pulse_width = " + pulseWidth);
        this.log("dual_bank_enabled = " + dualMode);
        this.log("pixel_count = " + pixelCount);
        this.log("material_time = " + materialTime);
        this.log("water_time = " + waterTime);

        // Five inputs only; the result is logged with a µs tag and returned unchanged.
        final double result = getHalppe().HALPPE_GEN1_TFM_compute_shot_tfm_time(pulseWidth, dualMode, pixelCount, materialTime, waterTime);

        this.log("\t) return " + result + "µs");

        return result;
    }

}
