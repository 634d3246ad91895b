/*
 * Checks that all salvoes of one transducer kind share one pulse tension, then writes the
 * linearized high-voltage pulse settings into the firmware setter. Both public entry points lead
 * into the private method, which differ only in whether a conventional setter is supplied. That
 * method scans the salvoes once and keeps one reference tension per kind. It then asks the
 * adjuster to linearize each tension, rounds the result to an int and stores it. A kind that no
 * salvo uses leaves its parameters untouched.
 */
package fr.m2m.hal.platform.portable.mantis.fw;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;

public class MantisFwGenericSettingsGeneratorTools {

    /**
     * Private so the class serves only as a holder of static helpers.
     */
    private MantisFwGenericSettingsGeneratorTools() {
    }

    /**
     * Initialize global hv_pulse_voltage parameters for PA and conventional transducers.
     * 
     * @param <T>
     * @param setter
     * @param generic
     * @param adjuster
     */
    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(
            T setter, IFullSettingsDataGeneric generic, ISettingsAjuster adjuster) {
        // The same object is passed as both the PA and the conventional setter, which the
        // intersection bound on T allows.
        MantisFwGenericSettingsGeneratorTools.initializePulseVoltage(generic, setter, setter, adjuster);
    }

    /**
     * Initialize global hv_pulse_voltage parameter for PA transducers.
     * 
     * @param <T>
     * @param setter
     * @param generic
     * @param adjuster
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T setter,
            IFullSettingsDataGeneric generic, ISettingsAjuster adjuster) {
        // Callers must only use this when no salvo is conventional, since convSetter is
        // dereferenced as soon as a conventional tension has been found.
        MantisFwGenericSettingsGeneratorTools.initializePulseVoltage(generic, setter, null, adjuster);
    }

    /**
     * Initialize global hv_pulse_voltage parameters for PA and conventional transducers.
     * All transducers of the same kind must share the same pulse tension.
     * 
     * @param generic
     * @param setter
     * @param convSetter
     * @param adjuster
     */
    private static void initializePulseVoltage(IFullSettingsDataGeneric generic, IChunkDigitizationPASetter setter,
            IChunkDigitizationConvSetter convSetter, ISettingsAjuster adjuster) {
        // -1 marks a kind not yet seen; the first salvo of each kind fixes the reference tension
        // and every later one must match it.
        double paTension = -1;
        double convTension = -1;

        // A null salvo list leaves both tensions at -1, so nothing is written.
        if (generic.getSalvoes() != null) {
            for (ISalvoBase salvo : generic.getSalvoes()) {
                ITransducerEmission transducerEmission = salvo.getTransducerEmission();
                if (transducerEmission.isPhasedArray()) {
                    if (paTension == -1) {
                        paTension = transducerEmission.getPulseTension();
                    } else {
                        // Double.compare tests exact equality, so for example 100.0 and
                        // 100.0000001 count as different and raise the exception.
                        if (Double.compare(paTension, transducerEmission.getPulseTension()) != 0) {
                            throw new HALSettingsGeneratorDataInvalidException(
                                    "PA Transducers can not have different pulse tension");
                        }
                    }
                } else {
                    if (convTension == -1) {
                        convTension = transducerEmission.getPulseTension();
                    } else {
                        if (Double.compare(convTension, transducerEmission.getPulseTension()) != 0) {
                            throw new HALSettingsGeneratorDataInvalidException(
                                    "All UT Transducers must have the same pulse tension");
                        }
                    }
                }
            }
        }

        if (paTension != -1) {
            // The adjuster is asked for indices 0 and 1 of the PA voltage, and each value is
            // rounded to the nearest int; for example 99.6 becomes 100.
            double paHT0 = adjuster.linearizePaHT(0, paTension);
            double paHT1 = adjuster.linearizePaHT(1, paTension);
            setter.set_staticParam_hv_pulse_voltage_pa(0, (int) Math.round(paHT0));
            setter.set_staticParam_hv_pulse_voltage_pa(1, (int) Math.round(paHT1));
        }
        if (convTension != -1) {
            // Only index 0 of the conventional voltage is written, using 0 as the adjuster index.
            int signalCount = 0;
            convSetter.set_staticParam_hv_pulse_voltage_conv(0,
                    (int) Math.round(adjuster.linearizeConvHT(signalCount, convTension)));
        }
    }

}
