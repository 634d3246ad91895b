/*
 * Computes high-voltage pulse settings from the settings data and writes them through firmware
 * setters. The generic path walks all salvoes and requires every PA emission to share one pulse
 * tension and every conventional emission to share another. It then halves the PA tension,
 * linearizes it separately for PA indices 0 and 1, and rounds it. The conventional tension is
 * linearized for index 0 only. The PA-only overloads skip the conventional setter, and the ATFM
 * variant takes one transducer emission without linearization or consistency checks.
 */
package fr.m2m.hal.platform.portable.salamander.fw;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class SalamanderFwGenericSettingsGeneratorTools
{

    // ==== METHODS -------------------------------------------------------------------------------

    private SalamanderFwGenericSettingsGeneratorTools()
    {
        // Nothing
    }

    /**
     * T must implement both setter interfaces, so the same object is passed as the PA setter and
     * as the conventional setter.
     */
    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T setters, IFullSettingsDataGeneric fullSettingsData, ISettingsAjuster ajuster)
    {
        initializePulseVoltage(fullSettingsData, setters, setters, ajuster);
    }

    /**
     * Passing null as the conventional setter means conventional voltages are never written.
     * Conventional emissions are still checked for a single shared tension and can still throw.
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T setters, IFullSettingsDataGeneric fullSettingsData, ISettingsAjuster settingsAjuster)
    {
        initializePulseVoltage(fullSettingsData, setters, null, settingsAjuster);
    }

    /**
     * No ajuster is involved: the raw tension is halved and rounded, and the same value goes to PA
     * indices 0 and 1. For example, 75.0 becomes 37.5, which Math.round turns into 38.
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T setters, IFullSettingsDataATFM atfmSettings)
    {
        // Fixed HT
        final ITransducerEmission transducerEmission = atfmSettings.getTransducerEmission();
        // Only the single transducer emission of the ATFM settings is read, so there is no
        // cross-check between emissions here.
        double linearizedTensionPa = transducerEmission.getPulseTension();

        // Update value
        setters.set_staticParam_hv_pulse_voltage_pa(0, (int) Math.round(linearizedTensionPa / 2));
        setters.set_staticParam_hv_pulse_voltage_pa(1, (int) Math.round(linearizedTensionPa / 2));
    }

    private static void initializePulseVoltage(IFullSettingsDataGeneric fullSettingsData, IChunkDigitizationPASetter setters, IChunkDigitizationConvSetter convSetter, ISettingsAjuster ajuster)
    {
        // Must variables
        double mustTensionPa = -1;
        // A value of -1 means no emission of that kind has been seen yet. Both values stay -1 when
        // the salvo list is null or empty, and in that case no setter is called.
        double mustTensionConv = -1;
        // A null salvo list is skipped rather than treated as an error.
        if (fullSettingsData.getSalvoes() != null)
        {
            for (ISalvoBase salvoBase : fullSettingsData.getSalvoes())
            {
                final ITransducerEmission transducerEmission = salvoBase.getTransducerEmission();
                // Look for pa must values.
                if (transducerEmission.isPhasedArray())
                {
                    // The first PA tension becomes the reference, and later ones must match it
                    // exactly under Double.compare. For example, 100.0 followed by 100.0000001
                    // throws.
                    if (mustTensionPa == -1)
                    {
                        // First value detected
                        mustTensionPa = transducerEmission.getPulseTension();
                    }
                    else
                    {
                        // check invalid configuration (2 different tension for PA HT)
                        if (Double.compare(mustTensionPa, transducerEmission.getPulseTension()) != 0)
                        {
                            throw new HALSettingsGeneratorDataInvalidException("PA Transducers can not have different pulse tension");
                        }
                    }
                }
                else
                {
                    // The same rule applies to conventional emissions: the first tension is the
                    // reference, and any later difference throws.
                    if (mustTensionConv == -1)
                    {
                        // First value detected
                        mustTensionConv = transducerEmission.getPulseTension();
                    }
                    else
                    {
                        // check invalid configuration (2 different tension for UT HT)
                        if (Double.compare(mustTensionConv, transducerEmission.getPulseTension()) != 0)
                        {
                            throw new HALSettingsGeneratorDataInvalidException("All UT Transducers must have the same pulse tension");
                        }
                    }
                }
            }
        }
        // Update pa values
        if (mustTensionPa != -1)
        {

            // The PA tension is halved before linearization, and each index is linearized on its
            // own, so the two PA values can differ. For example, a tension of 120 sends 60 to
            // linearizePaHT for index 0 and again for index 1.
            double linearizedTensionPa0 = ajuster.linearizePaHT(0, mustTensionPa / 2);
            double linearizedTensionPa1 = ajuster.linearizePaHT(1, mustTensionPa / 2);

            // Update rounded values
            setters.set_staticParam_hv_pulse_voltage_pa(0, (int) Math.round(linearizedTensionPa0));
            // Math.round returns a long that is cast to int, and halves round up; for example,
            // 59.5 gives 60.
            setters.set_staticParam_hv_pulse_voltage_pa(1, (int) Math.round(linearizedTensionPa1));
        }

        // update conv values (no conv setter in PA only mode)
        if (mustTensionConv != -1 && convSetter != null)
        {

            // Linearize
            double linearizedTensionConv = ajuster.linearizeConvHT(0, mustTensionConv);
            // The conventional tension is not halved, and only index 0 receives it.
            convSetter.set_staticParam_hv_pulse_voltage_conv(0, (int) Math.round(linearizedTensionConv));
        }
    }

}
