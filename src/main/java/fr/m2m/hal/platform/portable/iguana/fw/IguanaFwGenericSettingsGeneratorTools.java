/*
 * Derives high-voltage pulse settings from acquisition settings data and writes them into firmware
 * parameter setters. The generic public overloads funnel into the private initializePulseVoltage.
 * That method scans every salvo and requires one pulse tension for all phased-array emissions and
 * one per high-voltage group for conventional emissions. The group comes from getConvHTGroup,
 * which spreads four conventional channels evenly over the platform's HT modules. Collected
 * tensions are linearized through the ajuster, rounded and set, while the ATFM overload writes
 * halved tensions directly without linearization.
 */
package fr.m2m.hal.platform.portable.iguana.fw;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class IguanaFwGenericSettingsGeneratorTools {

    private IguanaFwGenericSettingsGeneratorTools() {
        // deactivate default constructor
    }

    /**
     * The intersection bound lets one object act as both the PA and the conventional setter, so it
     * is passed twice.
     */
    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(
            T pulseVoltageSetter,
            IFullSettingsDataGeneric settingsData,
            ISettingsAjuster ajuster,
            IPlatformProperties properties) {
        initializePulseVoltage(settingsData, pulseVoltageSetter, pulseVoltageSetter, ajuster, properties);
    }

    /**
     * The conventional setter is passed as null, so callers must supply settings with no
     * conventional emission, since any known group tension is written through it.
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(
            T pulseVoltageSetter,
            IFullSettingsDataGeneric settingsData,
            ISettingsAjuster ajuster,
            IPlatformProperties properties) {
        initializePulseVoltage(settingsData, pulseVoltageSetter, null, ajuster, properties);
    }

    /**
     * Uses the single transducer emission's tension, halved for each of the two PA outputs,
     * without linearization. For example, 101 V gives 50.5, which Math.round turns into 51 on
     * outputs 0 and 1.
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(
            T pulseVoltageSetter,
            IFullSettingsDataATFM settingsData) {
        double tension = settingsData.getTransducerEmission().getPulseTension();
        pulseVoltageSetter.set_staticParam_hv_pulse_voltage_pa(0, (int) Math.round(tension / 2.0));
        pulseVoltageSetter.set_staticParam_hv_pulse_voltage_pa(1, (int) Math.round(tension / 2.0));
    }

    /**
     * With 2 HT modules, channelsPerGroup is 4 / 2 = 2, so channel 3 falls in group 1. A channel
     * of 4 or more is rejected.
     */
    private static int getConvHTGroup(IPlatformProperties platformProperties, int convChannel) {
        final int convChannelCount = 4;
        int convHTModuleCount = platformProperties.getConvHTModuleCount();
        int convChannelsPerGroup = convChannelCount / convHTModuleCount;
        if (convChannel >= convChannelCount) {
            throw new HALInvalidValueException("Invalid conventionnel channel #" + convChannel);
        }
        return convChannel / convChannelsPerGroup;
    }

    @SuppressWarnings("squid:S3776")
    private static void initializePulseVoltage(
            IFullSettingsDataGeneric settingsData,
            IChunkDigitizationPASetter pulseVoltageSetter,
            IChunkDigitizationConvSetter pulseVoltageSetterConv,
            ISettingsAjuster ajuster,
            IPlatformProperties platformProperties) {

        // The -1 sentinel means no emission has been seen yet for the PA output or for a group.
        final double UNKNOWN = -1.0;
        double paPulseTension = UNKNOWN;
        // One slot per HT module, indexed by the group number from getConvHTGroup.
        double[] convPulseTension = new double[platformProperties.getConvHTModuleCount()];
        Arrays.fill(convPulseTension, UNKNOWN);
        // With null salvoes nothing is written to either setter.
        if (settingsData.getSalvoes() != null) {
            for (ISalvoBase salvo : (List<ISalvoBase>) (List) settingsData.getSalvoes()) {
                ITransducerEmission emission = salvo.getTransducerEmission();
                if (emission.isPhasedArray()) {
                    if (paPulseTension == UNKNOWN) {
                        paPulseTension = emission.getPulseTension();
                    } else if (Double.compare(paPulseTension, emission.getPulseTension()) != 0) {
                        throw new HALSettingsGeneratorDataInvalidException("PA Transducers can not have different pulse tension");
                    }
                } else {
                    for (Integer convChannel : (Set<Integer>) (Set) emission.getActiveChannels()) {
                        // The active channel is translated through getChannelMapping first, so the
                        // mapped channel, not the logical one, decides the group.
                        int group = getConvHTGroup(platformProperties, emission.getChannelMapping(convChannel));
                        if (convPulseTension[group] == UNKNOWN) {
                            convPulseTension[group] = emission.getPulseTension();
                        } else if (Double.compare(convPulseTension[group], emission.getPulseTension()) != 0) {
                            throw new HALSettingsGeneratorDataInvalidException("All UT Transducers of the same group must have the same pulse tension");
                        }
                    }
                }
            }
        }
        if (paPulseTension != UNKNOWN) {
            // The PA tension is split in half across outputs 0 and 1, and each half is linearized
            // with its own output index.
            double paPulseTensionPrimary = ajuster.linearizePaHT(0, paPulseTension / 2.0);
            double paPulseTensionSecondary = ajuster.linearizePaHT(1, paPulseTension / 2.0);
            pulseVoltageSetter.set_staticParam_hv_pulse_voltage_pa(0, (int) Math.round(paPulseTensionPrimary));
            pulseVoltageSetter.set_staticParam_hv_pulse_voltage_pa(1, (int) Math.round(paPulseTensionSecondary));
        }
        // Groups that stayed at the sentinel are skipped, so their setter parameter is not written
        // here.
        for (int i = 0; i < convPulseTension.length; ++i) {
            if (convPulseTension[i] != UNKNOWN) {
                // linearized with the table of the group's first channel (4 channels in all, as above)
                final double tensionLin = ajuster.linearizeConvHT(i * (4 / convPulseTension.length), convPulseTension[i]);
                pulseVoltageSetterConv.set_staticParam_hv_pulse_voltage_conv(i, (int) Math.round(tensionLin));
            }
        }
    }

}
