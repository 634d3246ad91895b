/*
 * Turns the pulse tensions of transducers in a settings description into the high-voltage pulse
 * values written to firmware setters. The generic path walks every salvo and gives each
 * phased-array transducer's tension to the 16-channel groups its logical channels span. It keeps
 * one tension shared by all conventional transducers and rejects conflicts with
 * HALSettingsGeneratorDataInvalidException; only then does it linearize and write the collected
 * values. The two public generic entry points differ in whether a conventional setter is supplied,
 * while the ATFM entry point skips grouping and the adjuster.
 */
package fr.m2m.hal.platform.portable.gekko.fw;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class GekkoNormalFwGenericSettingsGeneratorTools {

    private GekkoNormalFwGenericSettingsGeneratorTools(){}

    /**
     * Used when one setter object handles both PA and conventional voltages; it is passed as both
     * targets of the shared routine.
     */
    public static <T extends IChunkDigitizationPASetter
            & IChunkDigitizationConvSetter> void initializePulseVoltage(T setter, IFullSettingsDataGeneric settings, ISettingsAjuster usedAdjuster) {
        initializePulseVoltage(settings, setter, setter, usedAdjuster);
    }

    /**
     * Passes null as the conventional target, which the shared routine dereferences only when a
     * conventional transducer tension was collected.
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T setter, IFullSettingsDataGeneric settings, ISettingsAjuster usedAdjuster) {
        initializePulseVoltage(settings, setter, null, usedAdjuster);
    }

    /**
     * Writes the single emission tension, rounded to the nearest integer, to PA groups 0 to 3 with
     * no adjuster linearization; for example 87.5 becomes 88 in each group.
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T setter, IFullSettingsDataATFM atfG) {
        double tension = atfG.getTransducerEmission().getPulseTension();
        for (int i = 0; i < 4; i++) {
            setter.set_staticParam_hv_pulse_voltage_pa(i, (int)Math.round(tension));
        }
    }

    private static void initializePulseVoltage(IFullSettingsDataGeneric settings, IChunkDigitizationPASetter setterPA, IChunkDigitizationConvSetter setterConv, ISettingsAjuster usedAdjuster) {
        // -1 marks a group with no tension yet; indexes 0 to 3 are the four 16-channel PA groups,
        // and the same marker lets the write loop below skip unused groups.
        double[] pulseTensionPAGroups = { -1, -1, -1, -1 };
        double pulseTensionUT = -1;
        if (settings.getSalvoes() != null) {
            for (ISalvoBase salvoBase : settings.getSalvoes()) {
                ITransducerEmission te = salvoBase.getTransducerEmission();
                if (te.isPhasedArray()) {
                    // Tracks the lowest and highest logical channel reached by this transducer,
                    // after mapping each active physical channel.
                    int firstChannelMin = Integer.MAX_VALUE;
                    int firstChannelMax = Integer.MIN_VALUE;
                    for (Integer physChannel : te.getActiveChannels()) {
                        int logChannel = te.getChannelMapping(physChannel);

                        if (logChannel < firstChannelMin)
                            firstChannelMin = logChannel;
                        if (logChannel > firstChannelMax)
                            firstChannelMax = logChannel;
                    }

                    // Channels are grouped by 16; all groups covered by the transducer share its pulse tension
                    int groupMin = firstChannelMin/16;
                    int groupMax = firstChannelMax/16;

                    // For example logical channels 10 to 40 give groups 10/16 = 0 to 40/16 = 2, so
                    // groups 0, 1 and 2 must all end up with this transducer's tension.
                    for (int i = groupMin; i <= groupMax; i++) {
                        // The first transducer to touch a group fixes its tension; a later one
                        // with any different value, compared exactly with Double.compare, is
                        // rejected.
                        if (pulseTensionPAGroups[i] == -1) {
                            pulseTensionPAGroups[i] = te.getPulseTension();
                        } else if (Double.compare(pulseTensionPAGroups[i], te.getPulseTension()) != 0) {
                            throw new HALSettingsGeneratorDataInvalidException("PA Transducers with different pulse tension connected on the same channel group");
                        }
                    }

                } else {
                    // Conventional transducers are not grouped: one tension is accepted across all
                    // of them.
                    if (pulseTensionUT == -1) {
                        pulseTensionUT = te.getPulseTension();
                    } else if (Double.compare(pulseTensionUT, te.getPulseTension()) != 0) {
                        throw new HALSettingsGeneratorDataInvalidException("All UT Transducers must have the same pulse tension");
                    }
                }
            }
        }

        // Writing starts only after every salvo was checked, so a conflict throws before any
        // setter is touched.
        double val;
        for (int i = 0; i < pulseTensionPAGroups.length; i++) {
            if (pulseTensionPAGroups[i] != -1) {
                // The adjuster maps the requested tension for this group to the value to program,
                // which is then rounded to an int.
                val = usedAdjuster.linearizePaHT(i, pulseTensionPAGroups[i]);
                setterPA.set_staticParam_hv_pulse_voltage_pa(i, (int)Math.round(val));
            }

        }
        if (pulseTensionUT != -1) {
            // The conventional voltage is always written to index 0.
            int i = 0;
            val = usedAdjuster.linearizeConvHT(i, pulseTensionUT);
            setterConv.set_staticParam_hv_pulse_voltage_conv(i, (int)Math.round(val));
        }
    }
}
